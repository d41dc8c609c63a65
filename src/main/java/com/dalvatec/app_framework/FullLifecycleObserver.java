/*
 * Marker interface that extends LifecycleObserver and adds no methods.
 */
package com.dalvatec.app_framework;

public interface FullLifecycleObserver extends android.arch.lifecycle.LifecycleObserver {
}
