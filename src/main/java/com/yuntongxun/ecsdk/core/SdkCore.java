/*
 * Provides a process-wide singleton that forwards SDK requests to a remote service through an
 * AidlBinders dispatcher, and builds and hands out the chat, group, desk, call, meeting and
 * cooperate managers. setDispatcher must run first: it stores the binder set and registers this
 * instance's callback object, and init then reads services from it to build the managers.
 * Asynchronous requests share one pattern: the dispatcher's reply is parsed into an ActionResult;
 * an accepted result is queued with its listener in ResultDispatcher for later delivery, and any
 * other result, a RemoteException or a missing dispatcher is reported to the listener at once as
 * an error code. Listeners and login parameters are kept in fields, and destroy releases the
 * managers and clears the singleton so that the next getInstance builds a fresh one.
 */
package com.yuntongxun.ecsdk.core;

import android.app.PendingIntent;
import android.content.Context;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECCooperateManager;
import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECLiveChatRoomManager;
import com.yuntongxun.ecsdk.ECLiveStreamManager;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.ECNotifyOptions;
import com.yuntongxun.ecsdk.ECPresenceType;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.call.CallController;
import com.yuntongxun.ecsdk.core.call.meeting.MeetingController;
import com.yuntongxun.ecsdk.core.dispatch.ResultDispatcher;
import com.yuntongxun.ecsdk.core.remote.AidlBinders;
import com.yuntongxun.ecsdk.core.remote.DispatcherCallback;
import com.yuntongxun.ecsdk.core.ipc.IMessagingService;
import com.yuntongxun.ecsdk.core.service.AppInfo;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.core.service.ICooperateService;
import com.yuntongxun.ecsdk.core.setup.SetupHelper;
import com.yuntongxun.ecsdk.core.setup.YuntxAuthParameters;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

/**
 * Implements DispatchController, and passes itself as that controller to the chat manager, the
 * group manager and the meeting controller in init.
 */
public class SdkCore implements DispatchController {
    static final String logTag = Logger.tagFor(SdkCore.class) ;
    /**
     * Created lazily under the class lock in getInstance and reset to null by destroy.
     */
    private static SdkCore instance ;
    final Context appContext ;

    /**
     * Null until setDispatcher supplies a non-null value and again after destroy; nearly every
     * method checks it first and then reports 170003, logs, or returns a default value.
     */
    private AidlBinders dispatcher ;

    /**
     * Created once per instance with a reference back to it, and registered with the dispatcher in
     * setDispatcher; every call to setDispatcher registers this same object.
     */
    private final DispatcherCallback dispatcherCallback = new DispatcherCallbackImpl(this) ;
    /**
     * The managers below are filled in by init from dispatcher services and stay null until init
     * runs, when the remote side reports the feature as unsupported, or when a RemoteException
     * stops init before their step.
     */
    private MessagingController chatManager ;
    private ECGroupManagerImpl groupManager ;
    private ECDeskManagerImpl deskManager ;
    private CooperateController cooperateController ;
    /**
     * Protected rather than private; it is built only when media is supported and is exposed
     * through both VoIP getters.
     */
    protected CallController callController ;
    private VideoCaptureController videoCaptureController ;
    private MeetingController meetingController ;
    private LiveStreamController liveStreamController ;
    private LiveManager liveChatRoomManager ;

    /**
     * These listeners are package-visible and are stored exactly as given, including null; destroy
     * sets all of them back to null.
     */
    ECDevice.OnECDeviceConnectListener connectListener ;
    OnChatReceiveListener chatReceiveListener ;
    ECDevice.OnLogoutListener logoutListener ;
    ECDevice.OnLogoutResultListener logoutResultListener ;

    ECDevice.OnLogInfoListener logInfoListener;
    private Context context;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private SdkCore(Context context) {
        // Keeps the application context, so the singleton holds no reference to an Activity's
        // lifetime. The same application context is also kept in its own field, handed to the chat
        // and group managers in init, and cleared by destroy.
        this.appContext = context.getApplicationContext() ;
        this.context = this.appContext;
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances. The context argument is
     * used only when no instance exists; later calls return the existing object and ignore it.
     */
    public static synchronized SdkCore getInstance(Context context) {
        if(instance == null) {
            instance = new SdkCore(context) ;
        }
        return instance ;
    }

    /**
     * Returns the dispatcher's own result, or 170003 when no dispatcher is set, or -1 when the
     * remote call throws. The caller therefore has to tell a remote answer apart from these two
     * local codes.
     */
    public final int setHttpsPort(int vp, int port, int endpoints) {
        int ret ;
        if(dispatcher == null) {
            ret = 170003;
        } else {
            try {
                ret = dispatcher.setHttpsPort(vp, port, endpoints) ;
            } catch (RemoteException e) {
                ret = -1 ;
                Logger.info(logTag, e, "get RemoteException on setHttpsPort") ;
            }
        }
        return ret ;
    }

    /**
     * Uses the same return rules as setHttpsPort: 170003 with no dispatcher, -1 on
     * RemoteException, otherwise whatever the remote side returns.
     */
    public final int enableSecureTransport(boolean enabled, boolean auth, boolean verify) {
        int ret ;
        if(dispatcher == null) {
            ret = 170003;
        } else {
            try {
                ret = dispatcher.enableSecureTransport(enabled, auth, verify) ;
            } catch (RemoteException e) {
                ret = -1 ;
                Logger.info(logTag, e, "get RemoteException on enableSecureTansport") ;
            }
        }
        return ret ;
    }

    /**
     * Requires setDispatcher to have run, because the dispatcher is used without a null check. The
     * chat, group and desk managers are always built. The call controller is built only if media
     * is supported, and video capture only if video is also supported. The meeting controller
     * depends only on meeting support. A RemoteException at any step skips every later step, so
     * those fields stay null.
     */
    public final void init() {
        // A local copy keeps every step of init on the same binder set, even if the field changes
        // while init runs.
        AidlBinders d = this.dispatcher ;
        try {
            IMessagingService msgService = d.getMessagingService() ;
            chatManager = MessagingController.getInstance(context, msgService, this) ;

            groupManager = ECGroupManagerImpl.getInstance(context, d.getGroupService(), this) ;

            deskManager = new ECDeskManagerImpl(d.getDeskService());

            // Each isSupport check is a separate remote call, and each returns false if that call
            // fails.
            if(isSupportMedia()) {
                callController = CallController.getInstance(d.getCallService(), d.getCallSetupService()) ;
                if(isSupportVideo()) {
                    videoCaptureController = new VideoCaptureController(d.getVideoCaptureService()) ;
                    if(callController != null) {
                        // Connects video capture to calls only when both exist; with media but no
                        // video support, the call controller gets no capture source.
                        callController.setSurfaceCapture(videoCaptureController);
                    }
                } else {
                    Logger.debug(logTag, "SDK not support video.");
                }
            } else {
                Logger.debug(logTag, "SDK not support media.");
            }

            if(isSupportMeeting()) {
                meetingController = new MeetingController(this, d.getMeetingService());
            } else {
                Logger.debug(logTag, "SDK not support meeting.");
            }

            // Runs after both optional controllers are built, so the call controller always
            // receives the meeting controller, which is null when meetings are unsupported.
            if(callController != null) {
                callController.setBridge(meetingController);
            }

            // Cooperate support is optional. Catching NoClassDefFoundError means a build without
            // those classes still keeps the managers already created and finishes init normally.
            if(d.supportsCooperate()) {
                try {
                    ICooperateService iService = d.getCooperateService();
                    if(iService != null) {
                        cooperateController = new CooperateController(iService);
                    }
                } catch (NoClassDefFoundError error) {
                    // cooperate classes are not packaged
                }
            }
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException") ;
        }
    }

    /**
     * Does nothing but log when no dispatcher is set; RemoteException is only logged, so the
     * caller gets no success signal.
     */
    public final void setMode(int state) {
        if(dispatcher == null) {
            Logger.info(logTag, " setMode error , dispatcher null") ;
            return ;
        }
        try {
            dispatcher.setMode(state) ;
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException on setMode") ;
        }
    }

    /**
     * 用户设置收到来电显示。
     */
    private PendingIntent incomingCallIntent ;
    public final void setIncomingCallIntent(PendingIntent pendingIntent) {
        this.incomingCallIntent = pendingIntent ;
    }

    /**
     * Maps the device type to a numeric code and sends it as a decimal string: PHONE gives "1",
     * PAD gives "11", LINE gives "30", and any other value, null included, keeps the default "1".
     */
    public final void setCurrentDeviceType(ECDevice.AndroidDeviceType deviceType) {
        int type = 1;
        if(deviceType == ECDevice.AndroidDeviceType.ANDROID_PHONE) {
            type = 1;
        } else if(deviceType == ECDevice.AndroidDeviceType.ANDROID_PAD) {
            type = 11;
        } else if(deviceType == ECDevice.AndroidDeviceType.ANDROID_LINE) {
            type = 30;
        }
        if(dispatcher == null) {
            Logger.info(logTag, " setPullAllVersionRule error , dispatcher null") ;
            return ;
        }
        try {
            dispatcher.setDeviceType(String.valueOf(type)) ;
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException on setCurrentDeviceType") ;
        }
    }

    /**
     * Stores the listener before the dispatcher check. With no dispatcher, onLogout fires at once
     * on the given listener without a null check, so the listener must be non-null in that case. A
     * null mode is sent as NOT_NOTIFY, and the mode travels as its enum name.
     */
    public final void setLogoutListener(ECDevice.NotifyMode mode, ECDevice.OnLogoutListener listener) {
        logoutListener = listener ;
        if(dispatcher == null) {
            listener.onLogout();
            return ;
        }
        try {
            if(mode == null) {
                mode = ECDevice.NotifyMode.NOT_NOTIFY ;
            }
            dispatcher.setLogoutMode(mode.name()) ;
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException") ;
        }
    }

    /**
     * Works like setLogoutListener, except that with no dispatcher it reports at once with code
     * 170000 and an empty message.
     */
    public final void setLogoutResultListener(ECDevice.NotifyMode mode, ECDevice.OnLogoutResultListener listener) {
        logoutResultListener = listener;
        if(dispatcher == null) {
            listener.onLogout(170000,"");
            return ;
        }
        try {
            if(mode == null) {
                mode = ECDevice.NotifyMode.NOT_NOTIFY ;
            }
            dispatcher.setLogoutMode(mode.name()) ;
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException") ;
        }
    }



    public final void setConnectListener(ECDevice.OnECDeviceConnectListener l) {
        connectListener = l ;
    }


    /**
     * Shows the shared async pattern. Example: with no dispatcher the listener gets error 170003;
     * if the remote call throws it gets 170013; if the parsed result is not accepted it gets
     * rt.getCode(); only an accepted result is queued for later delivery. Every immediate report
     * is skipped when the listener is null.
     */
    public final void getOnlineMultiDevice(ECDevice.OnGetOnlineMultiDeviceListener l) {
        if(dispatcher == null) {
            if (null != l) {
                l.onGetOnlineMultiDevice(StringUtils.toError(170003));
            }
            return ;
        }
        int res ;
        try {
            ActionResult rt =  ActionResult.parse(dispatcher.getOnlineMultiDevice());
            if(rt.isAccepted()) {
                // Passes null as the first PendingCallback argument; the other requests pass their
                // input there instead (user info, user id or id array).
                ResultDispatcher.enqueue(rt, new ResultDispatcher.PendingCallback(null, l));
                // Returns early so an accepted request never also triggers the immediate error
                // report below.
                return ;
            } else {
                res = rt.getCode() ;
            }
        } catch (RemoteException e) {
            res = 170013;
            Logger.info(logTag, e, "get RemoteException on publishPresence") ;
        }
        if (null != l) {
            l.onGetOnlineMultiDevice(StringUtils.toError(res));
        }
    }

    public final void setLogInfoListener(ECDevice.OnLogInfoListener l) {
        logInfoListener = l ;
    }

    /**
     * Null options or a missing dispatcher only log; the caller gets no result from either path.
     */
    public final void setNotifyOptions(ECNotifyOptions notifyOptions) {
        if(notifyOptions == null) {
            Logger.info(logTag, "init notify options fail") ;
            return ;
        }
        if(dispatcher == null) {
            Logger.info(logTag, " setNotifyOptions error , dispatcher null") ;
            return ;
        }
        try {
            dispatcher.setNotifyOptions(notifyOptions) ;
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException on getUserState") ;
        }
    }

    /**
     * A null type is rejected before the dispatcher check with 170002, so input errors take
     * priority over the 170003 readiness error. The presence type is sent as its enum name.
     */
    public final void setPresence(ECPresenceType type, ECDevice.OnSetPresenceListener l) {
        if(type == null) {
            Logger.info(logTag, "set presence type fail , ECPresenceType null") ;
            if(l != null) {
                l.onSetPresence(StringUtils.toError(170002));
            }
            return ;
        }
        if(dispatcher == null) {
            if (null != l) {
                l.onSetPresence(StringUtils.toError(170003));
            }
            return ;
        }
        int res ;
        try {
            ActionResult rt =  ActionResult.parse(dispatcher.setPresence(type.name()));
            if(rt.isAccepted()) {
                ResultDispatcher.enqueue(rt, new ResultDispatcher.PendingCallback(null, l));
                return ;
            } else {
                res = rt.getCode() ;
            }
        } catch (RemoteException e) {
            res = 170013;
            Logger.info(logTag, e, "get RemoteException on publishPresence") ;
        }
        if (null != l) {
            l.onSetPresence(StringUtils.toError(res));
        }
    }

    /**
     * The listener is always stored, but it is forwarded only to a desk manager that already
     * exists. Calling this before init leaves the desk manager without it, because init does not
     * pass the stored listener on.
     */
    public final void setChatReceiveListener(OnChatReceiveListener l) {
        this.chatReceiveListener = l ;
        if(deskManager == null) {
            return ;
        }
        deskManager.setChatReceiveListener(chatReceiveListener);
    }

    /**
     * Every failure path reports a count of 0 alongside the error. On acceptance the userInfo
     * object rides along as the PendingCallback's first argument.
     */
    public final void setPersonInfo(PersonInfo userInfo, ECDevice.OnSetPersonInfoListener l) {
        if(userInfo == null) {
            Logger.info(logTag, "set user info error info null") ;
            if(l != null) {
                l.onSetPersonInfoComplete(StringUtils.toError(170002), 0);
            }
            return ;
        }
        if(dispatcher == null) {
            if (null != l) {
                l.onSetPersonInfoComplete(StringUtils.toError(170003), 0);
            }
            return ;
        }

        int res ;
        try {
            ActionResult rt = ActionResult.parse(dispatcher.setPersonInfo(userInfo));
            if (rt.isAccepted()) {
                ResultDispatcher.enqueue(rt, new ResultDispatcher.PendingCallback(userInfo, l));
                return;
            } else {
                res = rt.getCode();
            }
        } catch (RemoteException e) {
            res = 170013;
            Logger.info(logTag, e, "get RemoteException on getUserState") ;
        }
        if (null != l) {
            l.onSetPersonInfoComplete(StringUtils.toError(res), 0);
        }
    }

    /**
     * A null argument is ignored and keeps any previous dispatcher. Each non-null call registers
     * dispatcherCallback again with the new binders; a registration failure is only logged, and
     * the binders stay set.
     */
    public final void setDispatcher(AidlBinders binders) {
        if(binders == null) return;
        this.dispatcher = binders ;
        if(dispatcher != null) {
            try {
                dispatcher.registerCallback(dispatcherCallback) ;
            } catch (RemoteException e) {
                Logger.info(logTag, e, "get RemoteException on initCallbackMethod") ;
            }
        }
    }

    // 初始化三方库
    protected final void initThirdPlugin(String customToken) {
        Context context = AppInfo.getContext();
        if(context == null || dispatcher == null) {
            Logger.debug(logTag, "initialThirdPlugin failed found context is null");
            return ;
        }
        ECHandlerHelper.postRunnOnUI(new PluginTask(new BqmmPlugin(context), customToken));
    }


    /**
     * An empty or null id gives 170002 and a null result before the readiness check. The id is
     * carried in the pending callback when the request is accepted.
     */
    public final void getPersonInfo(String specifyUserId, ECDevice.OnGetPersonInfoListener l) {
        if(StringUtils.isEmpty(specifyUserId)) {
            Logger.info(logTag, "get user info error info null") ;
            if(l != null) {
                l.onGetPersonInfoComplete(StringUtils.toError(170002), null);
            }
            return ;
        }

        if(dispatcher == null) {
            if (null != l) {
                l.onGetPersonInfoComplete(StringUtils.toError(170003), null);
            }
            return ;
        }
        int res ;
        try {
            ActionResult rt = ActionResult.parse(dispatcher.getPersonInfo(specifyUserId));
            if (rt.isAccepted()) {
                ResultDispatcher.enqueue(rt, new ResultDispatcher.PendingCallback(specifyUserId, l));
                return;
            } else {
                res = rt.getCode();
            }
        } catch (RemoteException e) {
            res = 170013;
            Logger.info(logTag, e, "get RemoteException on getUserState") ;
        }
        if (null != l) {
            l.onGetPersonInfoComplete(StringUtils.toError(res), null);
        }
    }

    /**
     * Does nothing but log when no dispatcher is set; a remote failure is only logged as well.
     */
    public final void setPrivateCloud(String proxy, String config) {
        if(dispatcher == null) {
            Logger.info(logTag, " setPrivateCloud error , dispatcher null") ;
            return ;
        }
        try {
            dispatcher.setPrivateCloud(proxy, config) ;
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException on setPrivateCloud") ;
        }
    }

    /**
     * Validates the user id first (170002), then readiness (170003), then follows the shared
     * accepted-or-code pattern with the user id as callback context.
     */
    public final void setDisturb(String userId, boolean isDisturb, ECDevice.OnSetDisturbListener l) {
        if(StringUtils.isEmpty(userId)) {
            if (null != l) {
                l.onResult(StringUtils.toError(170002));
            }
            return ;
        }
        if(dispatcher == null) {
            if (null != l) {
                l.onResult(StringUtils.toError(170003));
            }
            return ;
        }

        int res ;
        try {
            ActionResult rt =  ActionResult.parse(dispatcher.setDisturb(userId, isDisturb));
            if(rt.isAccepted()) {
                ResultDispatcher.enqueue(rt, new ResultDispatcher.PendingCallback(userId, l));
                return ;
            } else {
                res = rt.getCode() ;
            }
        } catch (RemoteException e) {
            res = 170013;
            Logger.info(logTag, e, "get RemoteException on setDisturbByUserId") ;
        }
        if(null != l) {
            l.onResult(StringUtils.toError(res));
        }
    }

    /**
     * SetupHelper is initialised with the application context just before the remote call, and
     * only when a dispatcher exists.
     */
    public final void setCloudEnabled(boolean isEnable) {
        if(dispatcher == null) {
            Logger.info(logTag, " setPrivateCloud error , dispatcher null") ;
            return ;
        }
        try {
            SetupHelper.init(appContext);
            dispatcher.setCloudEnabled(isEnable) ;
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException on setPrivateCloud") ;
        }
    }

    /**
     * Returns silently when no dispatcher is set, without even a log entry.
     */
    public final void setSecureTransport(boolean isEnable, int pid) {
        if(dispatcher == null) {
            return ;
        }
        try {
            dispatcher.setSecureTransport(isEnable, pid) ;
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException on enableSecureTansport") ;
        }
    }

    /**
     * StringUtils.isEmpty here receives the whole id array; on acceptance that same array is
     * carried in the pending callback.
     */
    public final void getUsersState(String[] userid, ECDevice.OnGetUsersStateListener l) {
        if(StringUtils.isEmpty(userid)) {
            Logger.info(logTag, "query user state error userid null") ;
            if(l != null) {
                l.onGetUsersState(StringUtils.toError(170002));
            }
            return ;
        }
        if(dispatcher == null) {
            if (null != l) {
                l.onGetUsersState(StringUtils.toError(170003));
            }
            return ;
        }
        int res ;
        try {
            ActionResult rt =  ActionResult.parse(dispatcher.getUsersState(userid));
            if(rt.isAccepted()) {
                ResultDispatcher.enqueue(rt, new ResultDispatcher.PendingCallback(userid, l));
                return ;
            } else {
                res = rt.getCode() ;
            }
        } catch (RemoteException e) {
            res = 170013;
            Logger.info(logTag, e, "get RemoteException on getUserState") ;
        }
        if (null != l) {
            l.onGetUsersState(StringUtils.toError(res));
        }
    }

    /**
     * Set by login before the remote call, so it records the last parameters attempted, not the
     * last successful login.
     */
    private YuntxAuthParameters authParameters ;

    /**
     * Gives the stored incoming-call intent to the call controller first, then logs in. It returns
     * false with no dispatcher or on RemoteException, but authParameters is already stored in both
     * cases, so isAuthenticated becomes true even then.
     */
    public final boolean login(YuntxAuthParameters authParameters) {
        try {
            this.authParameters = authParameters;
            if(callController != null) {
                callController.setIncomingCallIntent(incomingCallIntent);
            }
            return dispatcher != null && dispatcher.login(this.authParameters);
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException") ;
        }
        return false ;
    }

    /**
     * Returns an empty string when no dispatcher is set or the remote call throws; callers cannot
     * tell that from an empty id sent by the service.
     */
    public final String getRegistrationId() {
        try {
            if(dispatcher != null) {
                return dispatcher.getRegistrationId();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns silently with no dispatcher; a remote failure is only logged.
     */
    public final void reportPushToken( String token) {
        if(dispatcher == null) {
            return ;
        }
        try {
            dispatcher.reportPushToken(token) ;
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException on reportHuaWeiToken") ;
        }
    }

    /**
     * Does nothing but log when no dispatcher is set; remote failures are only logged.
     */
    public final void setPullAllVersionRule(boolean isAllVersion) {
        if(dispatcher == null) {
            Logger.info(logTag, " setPullAllVersionRule error , dispatcher null") ;
            return ;
        }
        try {
            dispatcher.setPullAllVersionRule(isAllVersion) ;
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException on setPrivateCloud") ;
        }
    }

    /**
     * Returns silently with no dispatcher.
     */
    public final void setCycleKeepAlive(boolean isCycleKeepAlive) {
        if(dispatcher == null) return ;
        try {
            dispatcher.setCycleKeepAlive(isCycleKeepAlive) ;
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException on setCycleKeepAlive") ;
        }
    }

    /**
     * True only when a dispatcher exists and the remote side reports itself available; a
     * RemoteException counts as unavailable.
     */
    public final boolean isAvailable() {
        try {
            return dispatcher != null && dispatcher.isAvailable();
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException on isAvailable for mDispatcher") ;
        }
        return false ;
    }

    /**
     * Returns silently with no dispatcher; a remote failure is only logged.
     */
    public final void setAndroidFrontToBack(boolean isBack) {
        if(dispatcher == null) return ;
        try {
            dispatcher.setAndroidFrontToBack(isBack) ;
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException on setAndroidFrontToBack") ;
        }
    }

	/**
	 * Purely local: it checks whether login has stored parameters and makes no remote call.
	 */
	public final boolean isAuthenticated() {
        return authParameters != null;
    }

    public final YuntxAuthParameters getAuthParameters() {
        return authParameters ;
    }

    /**
     * Falls back to the fixed text "(unknown error)" when no dispatcher is set or the remote call
     * throws.
     */
    public final String getErrorMessage() {
	    if(dispatcher != null) {
            try {
                return dispatcher.getErrorMessage();
            } catch (RemoteException e) {
                Logger.info(logTag, e, "get RemoteException") ;
            }
        }
        return "(unknown error)" ;
    }

    /**
     * 释放SDK相关资源。
     */
    public final void destroy() {
        ResultDispatcher.clear();
        if(chatManager != null) {
            chatManager.release();
            chatManager = null ;
        }

        if(groupManager != null) {
            groupManager.release();
            groupManager = null ;
        }

        if(callController != null) {
            callController.destroy();
            callController = null ;
        }

        if(deskManager != null) {
            deskManager.release();
            deskManager = null ;
        }

        if(meetingController != null) {
            meetingController.destroy() ;
            meetingController = null ;
        }

        if(liveStreamController != null) {
            liveStreamController.destory() ;
            liveStreamController = null ;
        }

        if(dispatcher != null) {
            try {
                // The dispatcher field is set to null only after unregisterCallback returns; if
                // that call throws, the dispatcher stays set on this instance.
                dispatcher.unregisterCallback(null) ;
                dispatcher = null ;
            } catch (RemoteException e) {
                Logger.info(logTag, e, "get RemoteException on unregisterCallback ") ;
            }
        }
        videoCaptureController = null ;

        logoutListener = null ;
        logoutResultListener = null;
        incomingCallIntent = null ;
        chatReceiveListener = null ;
        connectListener= null ;
        logInfoListener= null;
        // Clearing authParameters makes isAuthenticated false again.
        authParameters = null ;
        context = null;
        // Clearing the singleton last means the next getInstance creates a new object. appContext
        // is final and is not cleared.
        instance = null ;
    }


    /**
     * Checks the chat manager itself, unlike the group, desk, meeting, cooperate and live getters,
     * which check only the dispatcher. Those can return null with a dispatcher set if init has not
     * run.
     */
    public final ECChatManager getChatManager() {
        if(chatManager == null) {
            Logger.info(logTag, "ECSDK not ready ECChatManager null") ;
            return null ;
        }
        return chatManager ;
    }

    public final ECGroupManager getGroupManager() {
        if(dispatcher == null) {
            Logger.info(logTag, "ECSDK not ready ECGroupManager null") ;
            return null ;
        }
        return groupManager ;
    }

    public final ECDeskManager getDeskManager() {
        if(dispatcher == null) {
            Logger.info(logTag, "ECSDK not ready ECDeskManager null") ;
            return null ;
        }
        return deskManager ;
    }

    /**
     * The call controller serves as both the call manager and the setup manager, so both getters
     * return the same object or both return null.
     */
    public final ECVoIPCallManager getVoIPCallManager() {
        if(callController == null) {
            Logger.info(logTag, "ECSDK not support ECVoIPCallManager null") ;
            return null ;
        }
        return  callController;
    }

    public final ECVoIPSetupManager getVoIPSetupManager() {
        if(callController == null) {
            Logger.info(logTag, "ECSDK not support ECVoIPSetupManager null") ;
            return null ;
        }
        return  callController ;
    }

    public final ECMeetingManager getMeetingManager() {
        if(dispatcher == null) {
            Logger.info(logTag, "ECSDK not ready ECMeetingManager null") ;
            return null ;
        }
        return meetingController ;
    }

    /**
     * Returns null with no dispatcher, or a null field when init found no cooperate service or the
     * classes were absent.
     */
    public final ECCooperateManager getCooperateManager() {
        if(dispatcher == null) return null;
        return cooperateController;
    }

    public final ECLiveStreamManager getLiveStreamManager() {
        if(dispatcher == null) {
            return null;
        }
        return liveStreamController;
    }

    public final ECLiveChatRoomManager getLiveChatRoomManager() {
        if(dispatcher == null) {
            return null;
        }
        return liveChatRoomManager;
    }

    /**
     * A fresh remote query on each call; it returns false when no dispatcher is set or the call
     * throws, and init uses this result to decide on the call controller.
     */
    public final boolean isSupportMedia() {
        try {
            if(dispatcher != null) {
                return dispatcher.supportsMedia();
            } else {
                Logger.info(logTag, " isSupportMedia error , dispatcher null") ;
            }
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException on isSupportMedia") ;
        }
        return false;
    }

	/**
	 * Checked by init only inside the media branch, so video capture is never built without media
	 * support.
	 */
	private boolean isSupportVideo() {
		try {
			if(dispatcher != null) {
				return dispatcher.supportsVideo();
			} else {
				Logger.info(logTag, " isSupportVideo error , dispatcher null") ;
			}
		} catch (RemoteException e) {
			Logger.info(logTag, e, "get RemoteException on isSupportVideo") ;
		}
		return false;
	}

    private boolean isSupportMeeting() {
        try {
            if(dispatcher != null) {
                return dispatcher.supportsMeeting();
            } else {
                Logger.info(logTag, " isSupportMeeting error , dispatcher null") ;
            }
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException on isSupportMeeting") ;
        }
        return false;
    }


    /**
     * A RemoteException leaves the result at false, so callers cannot tell offline apart from a
     * lost connection.
     */
    public final boolean isOnline() {
        boolean online = false;
        try {
            online = dispatcher != null && dispatcher.isOnline();
        } catch (RemoteException e) {
            Logger.info(logTag, e, "get RemoteException on isOnline") ;
        }
        return online;
    }

    public final ECDevice.OnECDeviceConnectListener getConnectListener() {
        return connectListener;
    }


    /**
     * init plugin
     */
    public final void initPlugins() {
        Context context = AppInfo.getContext();
        if(context == null || dispatcher == null) {
            Logger.debug(logTag, "initialThirdPlugin failed found context is null");
            return ;
        }

        Logger.debug(logTag, "init bqmm");
        ECHandlerHelper.postRunnOnUI(new PluginTask(new BqmmPlugin(context), getRegistrationId()));

        Logger.debug(logTag, "init redpacketplugin");
        ECHandlerHelper.postDelayedRunnOnUI(new PluginTask(new RedPacketPlugin(context),""),2000L);
    }

    /**
     * Returns an empty string when no dispatcher is set or the remote call throws.
     */
    public final String getDataMap(){
        if(dispatcher != null){
            try {
                return dispatcher.getDataMap();
            } catch (RemoteException e) {
                Logger.info(logTag, e, "get RemoteException on getDataMap") ;
            }
        }
        return "";
    }


}
