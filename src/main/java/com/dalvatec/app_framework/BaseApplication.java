/*
 * Sets up a process-wide context wrapper before onCreate. Then, in the app's own process only, it
 * registers activity callbacks that create and destroy a ModelManager list for each activity,
 * keyed by the activity's hashCode. Subclasses can supply the wrapper through createAppContext,
 * and they receive either onMainProcessCreate or onOtherProcessCreate, never both. The static
 * wrapper carries the page transition animation ids and a ModelHandler built on first use, which
 * onTerminate quits only if it was ever requested.
 */
package com.dalvatec.app_framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.dalvatec.app_framework.model.ModelHandler;
import com.dalvatec.app_framework.model.ModelManager;

import java.util.List;

public abstract class BaseApplication extends Application {
	/**
	 * Wraps the Application itself (see createAppContext) and can be reached from any code through
	 * getAppContext once attachBaseContext has run.
	 */
	public static class AppContextWrapper extends ContextWrapper {
		private int pushEnterAnim = R.anim.dalvatec_apps_right_in;
		private int pushExitAnim = R.anim.dalvatec_apps_left_out;
		private int popEnterAnim = R.anim.dalvatec_apps_left_in;
		private int popExitAnim = R.anim.dalvatec_apps_right_out;
		private ModelHandler modelHandler;

		/**
		 * Wraps the given base context and sets the animation duration to 200.
		 *
		 * @param base The new base context
		 */
		public AppContextWrapper(Context base) {
			super(base);
			BaseApplication.animationDuration = 200;
		}

		public int getPushEnterAnim() {
			return pushEnterAnim;
		}

		public int getPopExitAnim() {
			return popExitAnim;
		}

		public int getPopEnterAnim() {
			return popEnterAnim;
		}

		public ModelHandler getModelHandler() {
			// Created only on first request, so onTerminate finds null and skips quit when no code
			// ever asked for a handler.
			if (modelHandler == null) {
				modelHandler = new ModelHandler();
			}
			return modelHandler;
		}
	}

	public static AppContextWrapper getAppContext() {
		return appContext;
	}

	/**
	 * Global transition duration in milliseconds; 300 until an AppContextWrapper is constructed,
	 * which lowers it to 200.
	 */
	public static long animationDuration = 300;
	private static AppContextWrapper appContext;
	private String processName = null;
	private final ActivityLifecycleCallbacks lifecycleCallbacks = new ModelLifecycleCallbacks();
	/**
	 * Ties each activity's model list to its onCreate and onDestroy, using the same hashCode key
	 * for both calls; the other callbacks do nothing.
	 */
	private static class ModelLifecycleCallbacks implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			ModelManager.getManager().createModelList(activity.hashCode());
		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			ModelManager.getManager().destoryModelList(activity.hashCode());
		}
	}

	protected AppContextWrapper createAppContext() {
		return new AppContextWrapper(this);
	}

	/**
	 * Finds this process's name by matching the current pid in the running process list and
	 * compares it with the package name. If the list is null or empty, or no entry matches,
	 * processName stays null, the result is false and onOtherProcessCreate receives null. The name
	 * is kept in the field for onCreate to pass on.
	 */
	private boolean isMainProcess() {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lstAppInfo = mActivityManager.getRunningAppProcesses();
		if (lstAppInfo != null && lstAppInfo.size() > 0) {
			for (ActivityManager.RunningAppProcessInfo appInfo : lstAppInfo) {
				if (appInfo.pid == pid) {
					// find it
					processName = appInfo.processName;
					break;
				}
			}
		}
		return getPackageName().equals(processName);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Built here rather than in onCreate so getAppContext is already non-null for any code
		// that runs during onCreate.
		appContext = createAppContext();
	}

	/* (non-Javadoc)
		 * @see android.app.Application#onCreate()
		 */
	@Override
	public void onCreate() {
		super.onCreate();
		if (isMainProcess()) {
			registerActivityLifecycleCallbacks(lifecycleCallbacks);
			onMainProcessCreate();
		} else {
			onOtherProcessCreate(processName);
		}
	}

	/**
	 * 在主进程Create时回调
	 */
	protected abstract void onMainProcessCreate();

	protected abstract void onOtherProcessCreate(String processName);

	/* (non-Javadoc)
		 * @see android.app.Application#onTerminate()
		 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		// Reads the field directly instead of calling getModelHandler, so a handler is not created
		// just to be quit.
		ModelHandler modelHandler = appContext.modelHandler;
		if (modelHandler != null) {
			modelHandler.quit();
		}
	}
}
