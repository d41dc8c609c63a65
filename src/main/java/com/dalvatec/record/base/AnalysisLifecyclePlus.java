/*
 * Lifecycle observer whose subclasses get page resume, pause and destroy callbacks from the owner.
 * The methods are package-private, so implementations must be in this package.
 */
package com.dalvatec.record.base;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

public abstract class AnalysisLifecyclePlus implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    abstract void onPageResume();

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    abstract void onPagePause();

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    abstract void onPageDestory();
}
