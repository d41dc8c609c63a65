/*
 * Holds a process-wide singleton that wires the IM and RT services into registries at startup and
 * releases the IM service on shutdown. init takes the Context from AppInfo, creates IMService with
 * an EngineRegistry as its interceptor, binds a new RTService to a ServiceRegistry, and registers
 * both registries and a DeskService with AppInfo. destroy releases the IM service and sets the
 * singleton to null.
 */
package com.yuntongxun.ecsdk.core;

import android.content.Context;

import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.service.AppInfo;
import com.yuntongxun.ecsdk.core.registry.EngineRegistry;
import com.yuntongxun.ecsdk.core.registry.ServiceRegistry;

public class ECCoreManager {

    /**
     * Created eagerly when the class loads; destroy sets it to null and nothing recreates it.
     */
    static ECCoreManager instance = new ECCoreManager();

    private IMService imService;

    private RTService rtService;

    private final static String logTag = Logger.tagOf(ECCoreManager.class);

    protected Context context;

    public static boolean init() {
        // After destroy the instance is gone, so any later init returns false and wires nothing.
        if (instance == null)
            return false;

        instance.context = AppInfo.getContext();

        EngineRegistry engineRegistry = new EngineRegistry();
        instance.imService = IMService.create(instance.context);
        // The registry becomes the interceptor, so it sees every native IM callback before
        // IMService's own dispatch, and the registry is also bound back to the service.
        instance.imService.setInterceptor(engineRegistry);
        engineRegistry.bindIMService(instance.imService);
        AppInfo.register(engineRegistry);

        ServiceRegistry serviceRegistry = new ServiceRegistry();
        instance.rtService = RTService.create(instance.context);
        serviceRegistry.bindRTService(instance.rtService);
        AppInfo.register(serviceRegistry);

        // DeskService takes the engine from the registry only after bindIMService has run, so this
        // must stay after the IM setup above.
        DeskService deskService = new DeskService(engineRegistry.getEngine());
        AppInfo.register(deskService);
        return true;
    }

    public static void destroy() {
        Logger.debug(logTag, "[destroy] release .");
        if (instance != null) {
            if (instance.imService != null) {
                instance.imService.release();
                instance.imService = null;
            }
            instance = null;
        }
    }
}
