// Stub, plain stand-in for the IM SDK, not in the tree: AppInfo.
package com.yuntongxun.ecsdk.core.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the IM SDK process state (one class for the three AppInfo names the core imported): the context, the registered core services and the service callback, which is not in the tree: only the members its callers use. */
public final class AppInfo {

    /** Account and token of the last registration, kept for the session. */
    public static final class AccountStore {
        private String account;
        private String token;

        public void save(String account, String token) {
            this.account = account;
            this.token = token;
        }
    }

    public static boolean alarmInit;
    public static String appId = "";

    private static Context context;
    private static ServiceCallback service;
    private static final AccountStore ACCOUNT_STORE = new AccountStore();
    private static final List<Object> REGISTERED = new ArrayList<>();

    /**
     * Called once by ECDevice.initial with the application context.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * Before init, the process's application, as the SDK read it when its service started.
     */
    public static Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return context;
    }

    public static String getPackageName() {
        return getContext() == null ? "" : getContext().getPackageName();
    }

    public static synchronized void register(Object registry) {
        REGISTERED.add(registry);
    }

    /**
     * The registered service of this type, or null.
     */
    public static synchronized <T> T getRegistered(Class<T> type) {
        for (int i = REGISTERED.size() - 1; i >= 0; i--) {
            if (type.isInstance(REGISTERED.get(i))) {
                return type.cast(REGISTERED.get(i));
            }
        }
        return null;
    }

    public static boolean isServiceConnected() {
        return service != null;
    }

    public static ServiceCallback getService() {
        return service;
    }

    public static AccountStore getAccountStore() {
        return ACCOUNT_STORE;
    }
}
