/*
 * Holds a count and a list of Emotion entries; the list starts empty, not null.
 */
package com.zaltatro.dalvatec.user.entity;

import com.zaltatro.dalvatec.message.entity.chat.Emotion;

import java.util.ArrayList;
import java.util.List;

public class EmotionInfo {

    public int count;
    public List<Emotion> emotion = new ArrayList<>();
}
