/*
 * Delivers lifecycle events to the four handlers of BaseCallback: create, resume, pause and
 * destroy. When a MethodCallsLogger is given, each handler runs only if approveCall approves its
 * name with call type 1. Events other than these four, such as start and stop, reach no handler.
 */
package com.dalvatec.app_framework.callback;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class BaseCallback_LifecycleAdapter implements GeneratedAdapter {

    final BaseCallback callback;

    BaseCallback_LifecycleAdapter(BaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The onAny pass has nothing to call, because BaseCallback declares no ON_ANY handler.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.approveCall("onCreate", 1)) {
                callback.onCreate();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                callback.onResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                callback.onPause();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                callback.onDestroy();
            }
            return;
        }
    }
}
