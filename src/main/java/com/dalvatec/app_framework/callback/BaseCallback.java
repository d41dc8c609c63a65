/*
 * Ties a listener to an Android lifecycle so that it registers with CallbackManager on create and
 * unregisters on destroy. With pause handling enabled, it also unregisters on pause and registers
 * again on resume. The constructor caches each declared method's CallbackAnnotation.
 * CallbackManager's proxies later call update with an interface method and its arguments. update
 * uses the cached annotation to decide whether the call is dropped while paused and whether it
 * runs on the main thread or the disk IO executor. It then invokes the matching method on this
 * object by reflection.
 */
package com.dalvatec.app_framework.callback;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.util.SparseArray;

import com.dalvatec.app_framework.model.annotation.CallbackAnnotation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseCallback implements LifecycleObserver {
    private LifecycleOwner mOwnLifeCycle;
    private boolean isRegister;
    private boolean isPauseEnable;//when true, unregisters on pause and registers again on resume
    private boolean isPause;//set by onPause, cleared by onResume

    private BaseCallback() {
        // Only methods declared on the runtime class itself are cached, keyed by the hash of name
        // plus parameter count. For example, onData(String, int) is stored under
        // "onData[2]".hashCode(). Overloads with the same count share a key, so the last one put
        // wins, and methods without the annotation store null.
        for (Method method : this.getClass().getDeclaredMethods()) {
            mCallModes.put(
                    String.format(method.getName() + "[%d]", method.getParameterTypes().length).hashCode(),
                    method.getAnnotation(CallbackAnnotation.class)
            );
        }
    }

    public BaseCallback(LifecycleOwner lifecycleOwner) {
        this();
        this.mOwnLifeCycle = lifecycleOwner;
        // The observer is added later from a posted main-thread task rather than in the
        // constructor, so nothing is added when the owner is null.
        android.arch.core.executor.ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (mOwnLifeCycle != null)
                    mOwnLifeCycle.getLifecycle().addObserver(BaseCallback.this);
            }
        });
    }

    private Class<? extends CallbackContract> mDesInterface;

    private final SparseArray<CallbackAnnotation> mCallModes = new SparseArray<>();

    public final void setPauseEnable(boolean enable){
        isPauseEnable = enable;
    }

    @Deprecated
    public final void register() {

    }

    @Deprecated
    public final void unregister() {

    }

    /**
     * The isRegister guard keeps repeated create or resume events from adding this callback twice.
     * The returned interface, which may be null, is kept so that unregistering uses the same
     * proxy.
     */
    public final void n_register() {
        if (!isRegister) {
            mDesInterface = CallbackManager.getManager().registerCallBack(this);
            isRegister = true;
        }
    }

    public final void n_unregister() {
        if (isRegister) {
            CallbackManager.getManager().unregisterCallBack(this, mDesInterface);
            isRegister = false;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onPause(){
        isPause = true;
        if (isPauseEnable){
            n_unregister();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume(){
        isPause = false;
        if (isPauseEnable){
            n_register();
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public final void onCreate() {
        n_register();
    }

    /**
     * Clearing the owner means later update calls skip the destroyed-state check and dispatch
     * normally.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        n_unregister();
        if (mOwnLifeCycle != null) {
            mOwnLifeCycle.getLifecycle().removeObserver(this);
        }
        mOwnLifeCycle = null;
    }

    @SuppressWarnings("unused")
    public final void update(final Method method, final Object[] args) {
        // A call that arrives after the owner is destroyed only drops the registration and never
        // reaches the method.
        if (mOwnLifeCycle != null && mOwnLifeCycle.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            n_unregister();
        } else if (method != null) {
            int key = String.format(method.getName() + "[%d]", method.getParameterTypes().length).hashCode();
            final CallbackAnnotation annotation = mCallModes.get(key, null);
            // While paused, a method whose annotation has execInBackground false is dropped.
            // Methods with no cached annotation still run.
            if (isPause){
                if (null != annotation && !annotation.execInBackground()){
                    return;
                }
            }
            // A missing annotation defaults to MAIN, which goes through postToMainThread; other modes
            // go through executeOnDiskIO.
            if ((annotation != null ? annotation.threadMode() : CallbackAnnotation.Mode.MAIN) == CallbackAnnotation.Mode.MAIN) {
                android.arch.core.executor.ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        runMethod(method, args);
                    }
                });
            } else {
                android.arch.core.executor.ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
                    @Override
                    public void run() {
                        runMethod(method, args);
                    }
                });
            }
        }
    }

    /**
     * Failures from the invoked method, and access errors, are printed and not passed back to the
     * caller of update.
     */
    private void runMethod(Method method, Object[] args) {
        try {
            method.invoke(BaseCallback.this, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public interface CallbackContract {

    }

}
