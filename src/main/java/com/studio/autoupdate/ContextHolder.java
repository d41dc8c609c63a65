/*
 * Base class that keeps the Context passed at construction for its subclasses to use.
 */
package com.studio.autoupdate;

import android.content.Context;

public abstract class ContextHolder<T> {
    protected Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
