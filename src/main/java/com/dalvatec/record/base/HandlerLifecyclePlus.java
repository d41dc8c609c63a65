/*
 * Owns a background HandlerThread for the owner's lifetime. It is started on ON_CREATE, and on
 * ON_DESTROY all pending work is dropped and its looper quit. The handler field is null before
 * creation and after destruction, so a repeated destroy does nothing.
 */
package com.dalvatec.record.base;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.HandlerThread;

public class HandlerLifecyclePlus implements LifecycleObserver {
    private Handler handler;

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreateInstance(){
        HandlerThread thread = new HandlerThread("MODEL_HANDLER");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestoryInstance(){
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
            handler = null;
        }
    }
}
