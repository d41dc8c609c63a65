package com.dalvatec.effect;

import java.io.Serializable;

/**
 * The face effect a recording starts with, passed to the recorder as the "effectInfo" extra.
 */
public class EffectInfo implements Serializable {
    public String hash;
}
