package com.dalvatec.app_framework;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.os.Handler;

/**
 * Helper class that can dispatch lifecycle events aligned with Activity.
 */


public class LifecycleHelper {
	/**
	 * The handled flag makes an event run once, whether it runs from the queue or early from
	 * dispatchEvent.
	 */
	static class LifecycleEventRunnable implements Runnable {

		final Lifecycle.Event event;
		private final LifecycleRegistry registry;
		private boolean handled = false;

		LifecycleEventRunnable(LifecycleRegistry registry, Lifecycle.Event event) {
			this.registry = registry;
			this.event = event;
		}

		@Override public void run() {
			if (!handled) {
				registry.handleLifecycleEvent(event);
				handled = true;
			}
		}
	}

	private final LifecycleRegistry registry;
	private final Handler handler;
	private LifecycleEventRunnable pendingEvent;

	public LifecycleHelper(LifecycleOwner observableOwner) {
		registry = new LifecycleRegistry(observableOwner);
		// Binds to the constructing thread's Looper, so this must be created on a thread that has
		// one.
		handler = new Handler();
	}

	private void dispatchEvent(Lifecycle.Event event) {
		// Run the pending event before posting the new one to the front of the queue
		if (pendingEvent != null) {
			pendingEvent.run();
		}
		pendingEvent = new LifecycleEventRunnable(registry, event);
		handler.postAtFrontOfQueue(pendingEvent);
	}

	/**
	 * Dispatches {@link Lifecycle.Event#ON_CREATE}.
	 */
	public void onCreate() {
		dispatchEvent(Lifecycle.Event.ON_CREATE);
	}

	/**
	 * Dispatches {@link Lifecycle.Event#ON_PAUSE}.
	 */

	public void onPause() {
		dispatchEvent(Lifecycle.Event.ON_PAUSE);
	}

	/**
	 * Dispatches {@link Lifecycle.Event#ON_RESUME}.
	 */

	public void onResume() {
		dispatchEvent(Lifecycle.Event.ON_RESUME);
	}

	public Lifecycle getLifecycle() {
		return registry;
	}
}
