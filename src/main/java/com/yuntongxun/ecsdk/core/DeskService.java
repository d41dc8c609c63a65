/*
 * Service-side binder object that forwards desk requests to DeskEngine's static methods and keeps
 * the list of remote callbacks. Constructing it publishes it as the static instance, which is how
 * DeskCallbackBroadcaster finds the listeners. The constructor then obtains and initialises the
 * engine, giving it the shared broadcaster as its callback. release tears both down and clears the
 * instance, after which broadcasts find no list and do nothing. The agent id is kept in
 * RedPacketCache, not in the engine.
 */
package com.yuntongxun.ecsdk.core;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.service.AppInfo;
import com.yuntongxun.ecsdk.core.config.EngineConfig;
import com.yuntongxun.ecsdk.core.ipc.IDeskCallback;
import com.yuntongxun.ecsdk.core.ipc.IDeskService;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.StringUtils;

public class DeskService extends IDeskService.Stub {
    static final String TAG = Logger.tagOf(DeskService.class);
    protected static DeskService instance = null;

    protected DeskEngine engine = null;

    /**
     * One broadcaster is shared across instances. The engine receives it as its callback, and it
     * relays each event to the current instance's listenerList.
     */
    private static final IDeskCallback broadcastStub = new DeskCallbackBroadcaster();

    final RemoteCallbackList<IDeskCallback> listenerList = new RemoteCallbackList();

    public DeskService(EngineConfig cfg) { 
        // Set before the engine is created and initialised, so that an event raised during init
        // already finds this instance's listener list.
        DeskService.instance = this;
        this.engine = DeskEngine.getInstance(AppInfo.getContext(), broadcastStub);
        this.engine.init(cfg);
    }

    public final void release() {
        if (this.listenerList != null) {
            // kill unregisters every callback and makes later register calls on this list fail.
            this.listenerList.kill();
        }
        
        if (this.engine != null) {
            this.engine.release();
        }

        instance = null;
    }

    @Override
    public final void registerCallback(IDeskCallback listener) {
        this.listenerList.register(listener);
    }

    @Override
    public final void unregisterCallback(IDeskCallback listener) {
        this.listenerList.unregister(listener);
    }

    @Override
    public final String submitConsultation(String agentId, int duration, int priority, String argument1, String argument2) {
        return DeskEngine.submitConsultation(agentId, duration, priority, argument1, argument2);
    }

    @Override
    public final String submitOperationConsultation(int operateType, String sessionId, String argument1, String argument2, String argument3, String argument4, String argument5) {
        return DeskEngine.submitOperationConsultation(operateType, sessionId, argument1, argument2, argument3, argument4, argument5);
    }

    @Override
    public final String finishConsultation(String argument) {
        return DeskEngine.finishConsultation(argument);
    }

    @Override
    public final String getAgentId() {
        // Returns an empty string when no agent id has been stored, because
        // RedPacketCache.getValue maps a missing key to "".
        return RedPacketCache.getValue("agentId");
    }

    @Override
    public final void setAgentId(String agentId) {
        RedPacketCache.putString("agentId", agentId);
    }

    @Override
    public final String sendMessage(ECMessage message, String agentId, boolean reCreate) {
        return DeskEngine.sendMessage(message, agentId, reCreate);
    }

    @Override
    public final String leaveConsultation(String agentId) {
        return DeskEngine.leaveConsultation(agentId);
    }

    @Override
    public final String sendAgentCommand(String mgrType, String sessionId, int operatorType, int cmdId, String extId) {
        // mgrType must exactly match an ECAgentManagerType constant name. Otherwise valueOf throws
        // IllegalArgumentException, and it throws NullPointerException for null. sessionId and
        // extId pass through StringUtils.nullToEmpty first.
        return DeskEngine.sendAgentCommand(ECDeskManager.ECAgentManagerType.valueOf(mgrType), StringUtils.nullToEmpty(sessionId), operatorType, cmdId, StringUtils.nullToEmpty(extId));
    }

    interface BroadcastAction {
        void perform(IDeskCallback listener) throws RemoteException;
    }
}
