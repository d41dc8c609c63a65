/*
 * Relays the SDK's broadcast callbacks into NotifyService. Each callback builds a service intent
 * carrying an opcode and, for messages, a subtype and the parcelled SDK object. Notification taps
 * instead open SplashActivity with the sender. NotifyService reads the opcode, starts SDK
 * auto-login if needed, and hands received messages and message notifications to
 * ChatMessageManager.
 */
package com.zaltatro.dalvatec.yuntx;

import com.zaltatro.dalvatec.splash.SplashActivity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

public class YuntxNotifyReceiver extends ECNotifyReceiver {
	/**
	 * These extra keys are written by the intents built here and read back by NotifyService.
	 */
	private static final String SERVICE_OPCODE = "service_opt_code";
	private static final String SERVICE_MESSAGE_SUBTYPE = "message_type";
	private static final String SERVICE_EXTRA_IM_MESSAGE_INFO = "sdk_im_message";

	/**
	 * Opcodes start at 1 because dispatchIntent reads a missing opcode as 0 and rejects it.
	 */
	private static final int SERVICE_OPT_CODE_CALL = 1;
	private static final int SERVICE_OPT_CODE_DISPATCH_MESSAGE = 2;

	private static final int MESSAGE_OPT_CODE_RECEIVE_MESSAGE = 17;
	private static final int MESSAGE_OPT_CODE_GROUP_HANDLE = 19;
	private static final int MESSAGE_OPT_CODE_MESSAGE_NOTIFY = 20;

	public Intent buildServiceIntent(int optCode) {
		Intent intent = new Intent(getContext(), NotifyService.class);
		intent.putExtra(SERVICE_OPCODE, optCode);
		return intent;
	}

	public Intent buildMessageIntent(int messageType) {
		Intent intent = buildServiceIntent(SERVICE_OPT_CODE_DISPATCH_MESSAGE);
		intent.putExtra(SERVICE_MESSAGE_SUBTYPE, messageType);
		return intent;
	}

	@Override
	public void onCallArrived(Context context, Intent intent) {
		Intent serviceIntent = buildServiceIntent(SERVICE_OPT_CODE_CALL);

		// The SDK's call extras are copied onto the opcode intent; NotifyService only acts on the
		// dispatch opcode, so a call intent triggers initialization but nothing more.
		serviceIntent.putExtras(intent);
		context.startService(serviceIntent);
	}

	@Override
	public void onNotificationClicked(Context context, int notifyType,
			String sender) {
		Log.d("YuntxNotifyReceiver", "onNotificationClicked notifyType "
				+ notifyType + " ,sender " + sender);
		Intent notificationIntent = new Intent(context, SplashActivity.class);

		notificationIntent.putExtra("Main_Session", sender);
		// NEW_TASK is required to start an activity from a receiver context; SINGLE_TOP with
		// CLEAR_TOP reuses a running SplashActivity at the top of its task instead of stacking
		// another.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		context.startActivity(notificationIntent);
	}

	@Override
	public void onReceiveGroupNoticeMessage(Context context,
			ECGroupNoticeMessage mGroupNoticeMessage) {
		// Group notices are sent with subtype 19, which dispatchMessage has no case for.
		Intent serviceIntent = buildMessageIntent(MESSAGE_OPT_CODE_GROUP_HANDLE);
		serviceIntent.putExtra(SERVICE_EXTRA_IM_MESSAGE_INFO, mGroupNoticeMessage);
		context.startService(serviceIntent);

	}

	@Override
	public void onReceiveMessageNotify(Context context,
			ECMessageNotify mMsgNotifyMessage) {
		Intent serviceIntent = buildMessageIntent(MESSAGE_OPT_CODE_MESSAGE_NOTIFY);
		serviceIntent.putExtra(SERVICE_EXTRA_IM_MESSAGE_INFO, mMsgNotifyMessage);
		context.startService(serviceIntent);
	}

	@Override
	public void onReceivedMessage(Context context, ECMessage msg) {
		Intent serviceIntent = buildMessageIntent(MESSAGE_OPT_CODE_RECEIVE_MESSAGE);
		serviceIntent.putExtra(SERVICE_EXTRA_IM_MESSAGE_INFO, msg);
		context.startService(serviceIntent);
	}

	@Override
	public void onSoftVersion(Context context, String version, String downloadUrl, boolean force) {
		super.onSoftVersion(context, version, downloadUrl, force);
	}

	public static class NotifyService extends Service {
		private void dispatchIntent(Intent intent) {
			// Because onStartCommand returns START_STICKY, a restart can deliver a null intent,
			// which is dropped here.
			if (intent == null) {
				Log.e("NotifyService", "receiveImp receiveIntent == null");
				return;
			}
			int receivedOptCode = intent.getIntExtra(SERVICE_OPCODE, 0);
			// An intent without the opcode extra reads as 0 and is dropped.
			if (receivedOptCode == 0) {
				Log.e("NotifyService", "receiveImp invalid opcode.");
				return;
			}
			// Initialization is only started here, in AUTO mode; the message below is dispatched
			// at once without waiting for login.
			if (!ImConnectionManager.isInitialized()) {
				ImConnectionManager.getInstance().initAuto(this);
			}
			switch (receivedOptCode) {
			case SERVICE_OPT_CODE_DISPATCH_MESSAGE:
				dispatchMessage(intent);
			}

		}

		private void dispatchMessage(Intent intent) {
			if (intent == null) {
				Log.e("NotifyService", "dispatch receive message fail.");
				return;
			}
			// -1 marks a missing subtype; the group-notice subtype 19 passes this check but
			// matches no case.
			int messageOptCode = intent.getIntExtra(SERVICE_MESSAGE_SUBTYPE, -1);
			if (messageOptCode == -1) {
				return;
			}
			Log.e("ss", "--subOptCode:" + messageOptCode);
			switch (messageOptCode) {
			case MESSAGE_OPT_CODE_RECEIVE_MESSAGE: // 收消息回调
				ECMessage msg = (ECMessage) intent.getParcelableExtra(SERVICE_EXTRA_IM_MESSAGE_INFO);
				// Takes the same path as live SDK messages, so the chat is persisted and may raise
				// a notification when the app is backgrounded.
				ChatMessageManager.getInstance().OnReceivedMessage(msg);
				break;
			case MESSAGE_OPT_CODE_MESSAGE_NOTIFY:
				ECMessageNotify messageNotify = (ECMessageNotify) intent.getParcelableExtra(SERVICE_EXTRA_IM_MESSAGE_INFO);
				ChatMessageManager.getInstance().onReceiveMessageNotify(messageNotify);
				break;
			}

		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onStart(Intent intent, int startId) {
			Log.d("NotifyService", "----------onStart ");
			super.onStart(intent, startId);
			dispatchIntent(intent);
		}
		
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Log.v("NotifyService", String.format("onStartCommand flags :%d startId :%d intent %s", flags, startId, intent));
			dispatchIntent(intent);
			// Not super's, which would hand the intent to onStart and dispatch it again.
			return START_STICKY;
		}
	}
}
