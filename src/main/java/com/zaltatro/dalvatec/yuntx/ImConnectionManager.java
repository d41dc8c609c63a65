/*
 * Drives the instant-messaging SDK lifecycle through one shared instance. init records the context
 * and login mode, then either starts SDK initialization, whose completion calls onInitialized, or
 * calls onInitialized directly if the SDK is already up. onInitialized registers
 * ChatMessageManager and this object as listeners, builds login parameters from the session's
 * credentials and logs in. Connection results, errors and logouts update connectState and are
 * reported as event 5, with a code in extra1, or as code 6.
 */
package com.zaltatro.dalvatec.yuntx;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.AppConfig;
import com.zaltatro.dalvatec.event.EventMessage;
import com.zaltatro.dalvatec.event.EventPoster;
import com.zaltatro.dalvatec.login.PasswordCodec;
import com.zaltatro.dalvatec.provider.UserSession;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECDevice.ECConnectState;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECInitParams.LoginMode;
import com.yuntongxun.ecsdk.ECNotifyOptions;
import com.yuntongxun.ecsdk.PersonInfo;

public class ImConnectionManager implements ECDevice.InitListener,
		ECDevice.OnECDeviceConnectListener, ECDevice.OnLogoutListener {
	
	private static ImConnectionManager instance = null;
	private Context context;
	private ECNotifyOptions notifyOptions;
	private ECInitParams initParams;
	
	/**
	 * Starts as CONNECT_FAILED; init sets CONNECTING while initialization runs, and states
	 * reported by the SDK replace it afterwards.
	 */
	private ECDevice.ECConnectState connectState = ECConnectState.CONNECT_FAILED;
	/**
	 * FORCE_LOGIN stays the mode until init supplies another; initAuto passes AUTO.
	 */
	private ECInitParams.LoginMode loginMode = LoginMode.FORCE_LOGIN;
	private boolean initDone = false;
	
	/**
	 * Notification options are configured once, when the instance is created.
	 */
	private ImConnectionManager() {
		this.configureNotifyOptions();
	}
	
	public synchronized static ImConnectionManager getInstance() {
		if (instance == null) {
			instance = new ImConnectionManager();
		}
		return instance;
	}
	
	public static String getAppKey() {
		return AppConfig.isDebug() ? "" : "";
	}

	public static String getToken() {
		return AppConfig.isDebug() ? "" : "";
	}
	
    public static void logout() {
        try {
        	// Any exception from the SDK logout is swallowed, so callers never see a failure from
        	// it.
        	ECDevice.logout(getInstance());
        }
        catch (Exception exception) {  
        }
    }

    public static ECChatManager getChatManager() {
        ECChatManager ecChatManager = ECDevice.getECChatManager();
        Log.d("IMCoreHelper", "ecChatManager :" + ecChatManager);
        return ecChatManager;
    }
	
	public static boolean isInitialized() {
		return ECDevice.isInitialized();
	}

	private void configureNotifyOptions() {
		if (notifyOptions == null) {
            notifyOptions = new ECNotifyOptions();
        }
		notifyOptions.setNewMsgNotify(true);
		notifyOptions.setIcon(R.drawable.ic_launcher);
		// A silence window from 23:00 to 08:00 is recorded below, but silence itself is switched
		// off here.
		notifyOptions.setSilenceEnable(false);
		notifyOptions.setSilenceTime(23, 0, 8, 0);
		notifyOptions.enableShake(true);
		notifyOptions.enableSound(true);
	}
	
	public void initAuto(Context context) {
		Log.d("IMCoreHelper", "init auto---------------------------");
		try {
			this.init(context, LoginMode.AUTO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void init(Context context, ECInitParams.LoginMode mode) {
		Log.d("IMCoreHelper", "init froce login");
		try {
			getInstance().context = context;
			getInstance().loginMode = mode;
			Log.d("IMCoreHelper", "isInitialized = " + ECDevice.isInitialized());
			
			// When the SDK is not yet initialized, ECDevice.initial reports back through this
			// InitListener, calling onInitialized or onError.
			if (!ECDevice.isInitialized()){
				getInstance().connectState = ECConnectState.CONNECTING;
				ECDevice.initial(context, this);
			}else{
				onInitialized();
			}
		} catch (Exception e) {
			Log.e("IMCoreHelper", e.getMessage());
		}
	}
	
	@Override
	public void onConnect() {
		Log.d("IMCoreHelper", "onConnect------");
	}

	@Override
	public void onConnectState(ECConnectState state, ECError error) {
		Log.d("IMCoreHelper", "onConnectState------" + state + " errorCode:" + error.errorCode + " errorString:" + error.toString());
		getInstance().connectState = state;
		// Error 175004 on a failed connection is reported as code 6 rather than event 5. Every
		// other state, including success, sets the nickname and posts event 5 with the SDK error
		// code.
		if (state == ECConnectState.CONNECT_FAILED && error.errorCode == 175004) {
			EventPoster.postCode(6);	
			Log.e("ss", "------------:" + error.errorMsg);
		} else {	
			try {
		        PersonInfo info = new PersonInfo();
		        info.setNickName(UserSession.getNickName());
		        // A nickname failure is only printed, so the connect event below is still posted.
		        ECDevice.setPersonInfo(info, null);
	        } catch (Exception exception) {
	        	exception.printStackTrace();
	        }
			
			EventMessage msg = new EventMessage(5);
			msg.extra1 = error.errorCode;
			EventPoster.postMessage(msg);
		}	
	}

	@Override
	public void onDisconnect(ECError error) {
		Log.d("IMCoreHelper", "onDisconnect------");
	}

	@Override
	public void onError(Exception exception) {
		Log.d("IMCoreHelper", "" + exception.getMessage());
		EventMessage msg = new EventMessage(5);
		msg.extra1 = -3;
		EventPoster.postMessage(msg);
		// After posting -3 the SDK is uninitialized, so the next init goes through
		// ECDevice.initial again.
		ECDevice.unInitial();
	}

	@Override
	public void onInitialized() {
		Log.d("IMCoreHelper", "");
		// Listeners are registered before the credential checks, so they are in place even when
		// login is skipped.
		ECDevice.setOnChatReceiveListener(ChatMessageManager.getInstance());
		ECDevice.setOnDeviceConnectListener(this);
		
		String user = UserSession.getSipUsername();
		String pwd = UserSession.getSipPassword();
		String password = null;
		
		// Missing session credentials end the flow silently: no event is posted and connectState
		// keeps its value.
		if (null == user || null == pwd) {
			Log.d("IMCoreHelper", "user is null");
			return;
		}
		
		if (this.initParams == null) {
			this.initParams = ECInitParams.createParams();
		}
		
		// Reusing and resetting one params object clears values from an earlier login before the
		// new ones are set.
		this.initParams.reset();
		
		try {
			// A decode failure leaves password null, which the check below reports as event 5 with
			// -1.
			password = PasswordCodec.decode(pwd);
		} catch (Exception ex) {	
		}	
		
		// the decoded password is masked so it never reaches the log
		Log.e("IMCoreHelper", "password =" + (TextUtils.isEmpty(password) ? password : "***") + " ,username=" + user);
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(user)) {
			getInstance().connectState = ECConnectState.CONNECT_FAILED;
			EventMessage msg = new EventMessage(5);
			msg.extra1 = -1;
			EventPoster.postMessage(msg);
			return;
		}
		
		this.initParams.setUserid(user);
		this.initParams.setPwd(password);
		this.initParams.setAppKey(ImConnectionManager.getAppKey());
		this.initParams.setToken(ImConnectionManager.getToken());
		this.initParams.setMode(getInstance().loginMode);
		this.initParams.setAuthType(ECInitParams.LoginAuthType.PASSWORD_AUTH);

		// Parameters that fail validation are reported with the same -1 code as missing
		// credentials.
		if (this.initParams.validate()) {
			ECDevice.login(this.initParams);
		}
		else {
			Log.d("IMCoreHelper", "the params error ");
			EventMessage msg = new EventMessage(5);
			msg.extra1 = -1;
			EventPoster.postMessage(msg);
		}
	}
	
	@Override
	public void onLogout() {
		Log.d("IMCoreHelper", "onLogout");
		try {
			getInstance().connectState = ECConnectState.CONNECT_FAILED;
			// Clearing the params map and dropping the reference makes onInitialized create fresh
			// parameters on the next login.
			if (this.initParams != null && this.initParams.getInitParams() != null) {
				this.initParams.getInitParams().clear();
			}
			this.initParams = null;
		} catch (Exception e) {
			
		}
	}

}
