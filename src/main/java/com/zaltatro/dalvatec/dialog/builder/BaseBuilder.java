/*
 * Holds the title, tracker and cancelable flag that the dialog builders share. Each setter returns
 * this cast to T, so chained calls keep the subclass type. setTitleRes resolves a string resource
 * through the application context.
 */
package com.zaltatro.dalvatec.dialog.builder;

import com.dalvatec.app_framework.BaseApplication;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;

public abstract class BaseBuilder<T extends BaseBuilder> {

    public T setTitleRes(int titleRes) {
        this.title = BaseApplication.getAppContext().getString(titleRes);
        return (T) this;
    }

    protected String title;
    protected EventTracker tracker;
    protected boolean cancelable = true;

    public T setTracker(final EventTracker tracker) {
        this.tracker = tracker;
        return (T) this;
    }

    public T setTitle(String title) {
        this.title = title;
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return (T) this;
    }
}
