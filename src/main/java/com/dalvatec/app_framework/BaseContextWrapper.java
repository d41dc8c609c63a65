package com.dalvatec.app_framework;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Base of the models: a ContextWrapper over the context the model was created for.
 */
public class BaseContextWrapper extends ContextWrapper {

    public BaseContextWrapper(Context base) {
        super(base);
    }
}
