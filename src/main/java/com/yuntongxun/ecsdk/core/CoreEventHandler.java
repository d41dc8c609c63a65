/*
 * Receives events from the native layer through one callback, eventCallBack, and routes each
 * numeric event code to the listener, the bound service callback, a permission-guarded broadcast,
 * or local state. create() builds the handler and registers that method's name and JNI signature
 * with NativeInterface, so instances come only from create. A registration event (code 1) stores
 * the token flag, starts device-info reporting and saves the account. Alarm events (code 35) arm a
 * periodic alarm whose callback refreshes the red packet token and can re-arm itself. Static
 * helpers wrap the native person-info and device-token calls.
 */
package com.yuntongxun.ecsdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECMultiDeviceState;
import com.yuntongxun.ecsdk.ECUserState;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.booter.Alarm;
import com.yuntongxun.ecsdk.core.common.ConfigNotifier;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.jni.NativeInterface;
import com.yuntongxun.ecsdk.core.jni.PlatformComm;
import com.yuntongxun.ecsdk.core.jni.RegisterResult;
import com.yuntongxun.ecsdk.core.params.SessionParams;
import com.yuntongxun.ecsdk.core.dispatch.ResultDispatcher;
import com.yuntongxun.ecsdk.core.protocol.VideoConfig;
import com.yuntongxun.ecsdk.core.service.AppInfo;
import com.yuntongxun.ecsdk.core.service.ContactSync;
import com.yuntongxun.ecsdk.core.service.ServiceCallback;
import com.yuntongxun.ecsdk.core.setup.DeviceInfoReporter;
import com.yuntongxun.ecsdk.core.setup.SetupConfig;
import com.yuntongxun.ecsdk.core.util.JsonUtils;
import com.yuntongxun.ecsdk.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CoreEventHandler extends BaseCore {

	private static final String TAG = Logger.getTag(CoreEventHandler.class);

	/**
	 * 是否忽略处理 alarm 通知
	 */
	public static boolean skipAlarm = false;
	
	/**
	 * Created on the first alarm event and then reused, so the trigger it records carries over
	 * from one event to the next.
	 */
	private AlarmTrigger alarmTrigger;
	/**
	 * Stays null until setListener is called; events for codes 1, 19, 9999 and 27 are logged or
	 * dropped while it is null.
	 */
	private EventListener listener;
	
	/**
	 * Callbacks for events that eventCallBack hands to the UI side. A non-null result from
	 * onRegister causes device reporting and saving of the account; a null result stores nothing.
	 */
	public interface EventListener {
	    
	    /**
	     * 注册通知
	     * @param result 注册结果
	     * @param json 注册结果信息
	     */
		RegisterResult onRegister(int result, String json, CoreEventHandler core);
		
		void onNotifyReceived(String text);
		
		void onNotifyStatus(String operation, int status, int userPtr);
		
		/**
		 * In case 27 the serial number is passed as reason and the native result as state.
		 */
		void onNotifyResult(String requester, int reason, int state);
	}

	/**
	 * sdk 设备注册信息上报
	 */
	protected DeviceInfoReporter deviceInfoReporter;
	
	/**
	 * Private so that every instance goes through create, which also registers the native
	 * callback.
	 */
	private CoreEventHandler(Context context) {
		super(context);
	}
	
	public static CoreEventHandler create(Context context) {
		CoreEventHandler handler = new CoreEventHandler(context);
		// The method name and descriptor (int, String, int, int) returning Object must match
		// eventCallBack exactly, or the native side cannot find the method to call.
		NativeInterface.setCallBackParams(handler, "eventCallBack",
	            "(ILjava/lang/String;II)Ljava/lang/Object;");
		return handler;
	}
	
	public final void setListener(EventListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 构建个人资料
	 */
	public static String encodePersonInfo(PersonInfo info) {

		// A null profile returns an error string instead of calling into native code.
		if(info == null) {
		    return ActionResult.error(170002);
		}

		String nickName = StringUtils.nullToEmpty(info.getNickName());
		String birth = StringUtils.nullToEmpty(info.getBirth());
        String sign = StringUtils.nullToEmpty(info.getSign());

        PersonInfo.Sex sex = info.getSex();
        // A missing sex falls back to MALE.
        if(sex == null) {
            sex = PersonInfo.Sex.MALE;
        }
		// Sex is sent as its enum ordinal plus one, so the first constant is sent as 1 and
		// reordering the enum changes the value sent.
		return NativeInterface.setPersonInfo(nickName, sex.ordinal() + 1, birth, sign);
	}

	/**
	 * what is the native result code, or 3 when the alarm re-arms itself; trigger is the interval
	 * value passed to PlatformComm.
	 */
	private void startAlarm(int what, int trigger) {
		if(alarmTrigger == null) {
			alarmTrigger = new AlarmTrigger();
		}
		// True only when a trigger was already recorded and the new one differs. For example, a
		// stored 60 and a new 120 give true, while the first call (stored -1) gives false.
		boolean intervalNewTrigger = alarmTrigger.trigger != -1 &&
				alarmTrigger.trigger != trigger;
		alarmTrigger.trigger = trigger;
		Logger.debug(TAG, "startAlarmMgr mAlarmInit %b , triggerKey %d , mTrigger %b ", AppInfo.alarmInit, what, intervalNewTrigger);
		// Resets only after the alarm subsystem is initialised, and then either because the
		// interval changed or because this is not a self re-arm.
		if(AppInfo.alarmInit && (intervalNewTrigger || what != 3)) {
            PlatformComm.resetAlarm();
        }
        // A what of 0 never starts a new alarm; together with the reset above it stops the
        // schedule.
        if(what != 0) {
        	PlatformComm.startAlarm(trigger, alarmTrigger);
        }
	}

	private static void notifyPersonInfoResult(int userPtr, int result, int version, PersonInfo info) {
		// Does nothing when no service is bound; a RemoteException is logged and swallowed.
		if(AppInfo.isServiceConnected()) {
		    try {
                AppInfo.getService().onPersonInfoResult(userPtr, result, version, info);
            } catch (RemoteException e) {
			    Logger.printErrStackTrace(TAG, e, "get RemoteException on call notifyPersonInfoResult");
            }
		}
	}

    public static void reportDeviceToken(String deviceToken) {
        // The flag is written as "1" by event code 1 when the registration result asks for a
        // token.
        if("1".equalsIgnoreCase(RedPacketCache.getValue("isneedtoken"))){
            // The default locale's string form, such as "en_US", is sent as the language.
            String language = Locale.getDefault().toString();
            String timeZone = StringUtils.getTimeZone();
            NativeInterface.reportDeviceToken(deviceToken, StringUtils.nullToEmpty(language), StringUtils.nullToEmpty(timeZone));
            Logger.debug(TAG, "finish report deviceToken");
        }else{
            Logger.debug(TAG, "unneed report token");
        }
    }
    
    public static String getPersonInfo(String user) {
        String value;
        // A null or empty user gives an error string without a native call.
        if(StringUtils.isNullOrEmpty(user)) {
            Logger.error(TAG, "get person info error username null");
            value = ActionResult.error(170002);
        } else {
            value = NativeInterface.getPersonInfo(StringUtils.nullToEmpty(user));
        }
        return value;
    }

	/**
	 * Inner, non-static class so that onAlarm can call triggerAlarm with the interval recorded
	 * here.
	 */
	private final class AlarmTrigger implements Alarm.OnAlarmListener {

		/**
		 * -1 means no interval has been recorded yet; startAlarm compares against it.
		 */
		int trigger = -1;

		@Override
		public final boolean onAlarm(long pulseTS) {
            // Each firing requests a new red packet token when the cached one has expired.
            if(RedPacketCache.isExpired(System.currentTimeMillis())) {
                NativeInterface.getRedpacketToken();
                Logger.debug(TAG, " onRedPackageRequest");
            } else {
                Logger.info(TAG, " red package not Invalid");
            }
			// Only a pulse of 1304 re-arms the alarm with the stored trigger; any other pulse only
			// runs the token check.
			if(pulseTS == 1304L) {
				triggerAlarm(trigger);
			}
			return true;
		}
	}

	/**
	 * Uses what = 3 with the same trigger, so there is no reset. For example, with 60 stored,
	 * re-arming with 60 gives intervalNewTrigger false and goes straight to startAlarm.
	 */
	final boolean triggerAlarm(int trigger) {
		startAlarm(3, trigger);
		return true;
	}
	
	/**
	 * Entry point called from native code with the event code, its text, a result or state, and a
	 * serial number; it always returns null.
	 */
	public Object eventCallBack(int cmd, String content, int result, int userPtr) {
        // Only the log line and codes 9999, 27 and 26 use this null-safe text; the other cases use
        // the raw content.
        final String result_text = StringUtils.nullToEmpty(content);
        final String logmsg = "[eventCallBack]  event: " + cmd +", id: "
                + ", message: " + result_text  + ", state: " + result
                + " ,serialNumber: " + userPtr;
        Logger.debug(TAG, logmsg);
        switch (cmd) {
            case 1:
                // 创建账号回调
                if(listener == null) {
                    Logger.error(TAG, "notify ui register result error , callback null");
                    break;
                }
                
                RegisterResult pendingResult = listener.onRegister(result, content, this);
                if(null!=pendingResult){
                    Logger.debug(TAG, "isneed = "+pendingResult.isNeedToken()+"--"+pendingResult.tokenFlag);
                }
                // The stored token flag is what later allows reportDeviceToken to send.
                if(null!=pendingResult && pendingResult.isNeedToken()){
                    RedPacketCache.putString("isneedtoken", "1");
                }
                if(null != pendingResult) {
                    Logger.debug(TAG, "register success then begin reportdeviceinfo");
                    // The reporter is created only here, so event 32 forwards report results only
                    // after a registration event in this instance.
                    if(deviceInfoReporter == null) {
                        deviceInfoReporter = new DeviceInfoReporter(context);
                    }
                    // The static reported flag stops device info from being sent twice.
                    if(DeviceInfoReporter.isReported()) {
                        Logger.warn(TAG, "device info isReport");
                    } else {
                        deviceInfoReporter.report();
                    }
                    AppInfo.getAccountStore().save(pendingResult.account, pendingResult.authToken);
                }
                break;
                
            case 19:
                if(listener == null) {
                    break;
                }
                // Empty or null content reaches the listener as an empty string.
                String opt = content;
                if(TextUtils.isEmpty(content)) {
                    opt = "";
                }
                listener.onNotifyStatus(opt, result, userPtr);
                break;
                
            case 22:
            case 23:
                if(cmd == 23) {
                    PersonInfo info = JsonUtils.parsePersonInfo(content);
                    // handled when a pending contact sync request consumed the result
                    boolean handled = false;
                    int version = 0;
                    if(info != null) {
                        version = info.getVersion();
                        // The pending request is looked up by serial number. A match
                        // also fills in the user id and stores the contact.
                        ResultDispatcher.PendingCallback pending = ResultDispatcher.take(userPtr);
                        if(pending != null) {
                            info.setUserId((String) pending.payload);
                            MessageConverter.insertContact(info, content);
                            // Only a ContactSync callback counts as handled. Other pending
                            // targets still store the contact and then fall through to
                            // notifyPersonInfoResult.
                            if(pending.listener instanceof ContactSync.Callback) {
                                ((ContactSync.Callback)pending.listener).onSyncComplete(info.getUserId());
                                Logger.debug(TAG, "notify sync contact complete , user %s",
                                        info.getUserId());
                                handled = true;
                            }
                        }
                    }
                    // When parsing fails, the service still gets the result, with a null profile
                    // and version 0.
                    if(!handled) {
                        notifyPersonInfoResult(userPtr, result, version, info);
                    }
                } else {
                    // For code 22 the content is parsed as an integer (0 when unparsable) and
                    // passed in the version slot with no profile.
                    int connectStatus = StringUtils.parseInt(content, 0);
                    notifyPersonInfoResult(userPtr, result, connectStatus, null);
                }
                break;
                
            case 30:
                // A serial number of 0 marks an unsolicited push, as opposed to the answer to a
                // request.
                ECUserState[] states = JsonUtils.parseUserStates(content, userPtr == 0);
                // Successful pushes go out as a broadcast guarded by the SDK permission. Requests,
                // or pushes with a result other than 200, go to the service below.
                if(userPtr == 0 && result == 200) {
                        Intent intent = new Intent(ServiceConfig.MESSAGE_ACTION);
                        intent.putExtra("sdk_notify_option_type", 2);
                        intent.putExtra("sdk_notify_message_type", 22);
                        // A null parse result is sent as a null list extra.
                        ArrayList<ECUserState> imMessage = states != null ? new ArrayList<ECUserState>(Arrays.asList(states)) : null;
                        intent.putParcelableArrayListExtra("sdk_im_message", imMessage);
                        context.sendBroadcast(intent, ServiceConfig.RECEIVE_MSG_PERMISSION);
                        Logger.debug(TAG, "notify UserStateByBroadcast ok");
                    break;
                }
            	
                // 发送给业务层面
                ServiceCallback service = AppInfo.getService();
                if(service == null) {
                    Logger.error(TAG, "notify ui error");
                    break;
                }
                try {
                    service.onUserStateResult(userPtr, result, states);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
                
            case 32:
                if(deviceInfoReporter != null) {
                    DeviceInfoReporter.onReportResult(result);
                }
                break;
            case 34:
                ServiceCallback requestCallback = AppInfo.getService();
                if(requestCallback == null) {
                    Logger.error(TAG, "notify ui error");
                    break;
                }
                try {
                    requestCallback.onRequestResult(userPtr, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
                
            case 35:
                // 定时任务
                if(!skipAlarm) {
                    // Here result acts as the alarm's what and the serial number as its trigger.
                    // For example, result 0 cancels without starting a new alarm.
                    startAlarm(result, userPtr);
                }
                break;
                
            case 36:
                List<ECMultiDeviceState> multiDeviceStates = JsonUtils.parseMultiDeviceStates(content);
                // Same routing as code 30, but with message type 21 and a list of multi-device
                // states.
                if(userPtr == 0 && result == 200) {
                        Intent intent = new Intent(ServiceConfig.MESSAGE_ACTION);
                        intent.putExtra("sdk_notify_option_type", 2);
                        intent.putExtra("sdk_notify_message_type", 21);
                        intent.putParcelableArrayListExtra("sdk_im_message", (ArrayList<ECMultiDeviceState>) multiDeviceStates);
                        context.sendBroadcast(intent, ServiceConfig.RECEIVE_MSG_PERMISSION);
                        Logger.debug(TAG, "notify MultiDeviceByBroadcast ok");
                    break;
                }
                
                // 发送给业务层面
                ServiceCallback stateCallback = AppInfo.getService();
                if(stateCallback == null) {
                    Logger.error(TAG, "notify ui error");
                    break;
                }
                try {
                    stateCallback.onMultiDeviceStateResult(userPtr, result, multiDeviceStates);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 544:
                // The content is handed to the red packet cache to restore its data.
                RedPacketCache.restoreRedPacketData(content);
                break;

            case 98002:
                // The mute result is dropped when no service is bound.
                if(AppInfo.isServiceConnected()) {
                    try {
                        AppInfo.getService().onSetMuteResult(userPtr, result);
                    } catch (RemoteException e) {
                        Logger.printErrStackTrace(TAG, e, "get RemoteException on setMute");
                    }
                }
                break;
                
            case 9999:
                if(listener != null) {
                    listener.onNotifyReceived(result_text);
                }
                break;
            case 27:
                try {
                    if(listener != null) {
                        listener.onNotifyResult(result_text, userPtr, result);
                    }
                } catch(Exception e) {
                    Logger.printErrStackTrace(TAG, e, "get Exception on eventCallBack");
                }
                break;
            case 26:
                try {
                    // If parsing or any write fails, the exception is logged; settings written
                    // before the failure stay, and no change notification is sent.
                    VideoConfig response = VideoConfig.parse(result_text);
                    SessionParams sessionInfo = SetupConfig.getSessionParams();
                    sessionInfo.set(11, response.qualityOptimize);
                    sessionInfo.set(12, response.resolution);
                    sessionInfo.set(10, response.frameRate);
                    sessionInfo.set(13, response.bitRate);
                    // Tells config observers that the session video settings changed, after all
                    // four values are written.
                    ConfigNotifier.notifyChanged();
                } catch(Exception e) {
                    Logger.printErrStackTrace(TAG, e, "get Exception on eventCallBack");
                }
                break;
            default:
                break;
        }
        return null;
    }
}
