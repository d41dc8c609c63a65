/*
 * Turns instant-messaging SDK callbacks into stored chats and notifications. Online messages, desk
 * messages and offline batches (once the "receive_offline_message" preference is set) pass through
 * handleReceivedMessage, which rebuilds a Chat from the message's JSON user data and body.
 * persistChat then saves it on the global model handler, refreshes unread counts, posts event 7
 * and refreshes the home model. A notification is shown only for online messages while the app is
 * in the background. The static send helpers set a sent chat's status and store it.
 */
package com.zaltatro.dalvatec.yuntx;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.app_framework.model.ModelTask;
import com.dalvatec.utils.JsonUtils;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.event.EventMessage;
import com.zaltatro.dalvatec.event.EventPoster;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.provider.message.MessageChatProviderUtils;
import com.zaltatro.dalvatec.provider.message.MessageInfoProvider;
import com.zaltatro.dalvatec.utils.ApkInstaller;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

public class ChatMessageManager implements  OnChatReceiveListener,
		ECChatManager.OnDownloadMessageListener {
	
	/**
	 * Created lazily by getInstance; the constructor captures whatever SDK chat manager exists at
	 * that moment.
	 */
	private static ChatMessageManager instance;
	private boolean pendingSync = false;
	private boolean hasOfflineMessages = false;
	private int offlineMessageCount = 0;
	private ECMessage lastMessage = null;
	private ECChatManager chatManager = null;
	public int servicePersonVersion = 0;
	
	private ChatMessageManager() {
		chatManager = ImConnectionManager.getChatManager();
	}
	
	public static ChatMessageManager getInstance() {
		if (instance == null) {
			instance = new ChatMessageManager();
		}
		return instance;
	}
	
	@Override
	public void onReceiveMessageNotify(ECMessageNotify msgNotify) {
	}
	
	@Override
	public void onReceiveOfflineMessage(List<ECMessage> msgs) {
		Log.d("ECSDK_Demo.IMChatHelper", "[onReceiveOfflineMessage] show notice false");
		// Once set, hasOfflineMessages is never cleared in this class.
		if (msgs != null && !msgs.isEmpty() && !hasOfflineMessages) {
			hasOfflineMessages = true;
		}
		// The preference is only set by persistChat after a chat has been saved, so offline
		// batches that arrive before any chat was ever persisted are logged and dropped.
		if (PreferenceStore.getBoolean("receive_offline_message", false)) {
		for (ECMessage msg : msgs) {
			lastMessage = msg;
			// Offline messages are stored without a notification, and lastMessage ends up holding
			// the final element of the batch.
			handleReceivedMessage(msg, false);
		}  
		}
	}

	@Override
	public void onReceiveOfflineMessageCompletion() {
	}

	@Override
	public void onServicePersonVersion(int version) {
		servicePersonVersion = version;
	}

	@Override
	public void onSoftVersion(String version, int code) {
		
	}

	@Override
	public int onGetOfflineMessage() {
		return -1;
	}

	@Override
	public void onOfflineMessageCount(int count) {
		offlineMessageCount = count;
	}

	@Override
	public void OnReceivedMessage(ECMessage msg) {
		Log.d("ECSDK_Demo.IMChatHelper", "[OnReceivedMessage] show notice true");
		if (msg != null) {
			handleReceivedMessage(msg, true);
		}
	}
	
	@Override
	public void onReceiveDeskMessage(ECMessage ecMessage) {
		Log.d("ECSDK_Demo.IMChatHelper", "[onReceiveDeskMessage] show notice true");
		OnReceivedMessage(ecMessage);
	}

	@Override
    public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage msg) {
    }
	
	@Override
	public void onDownloadMessageComplete(ECError error, ECMessage message) {
	}
	
	@Override
	public void onProgress(String msgId, int totalByte, int progressByte) {
		Log.d("ECSDK_Demo.IMChatHelper", "[IMChatHelper - onProgress] msgId: " + msgId + " , totalByte: " + totalByte + " , progressByte:" + progressByte);
	}


	/**
	 * Synchronized so messages arriving from SDK listeners and from NotifyService are converted
	 * one at a time; the Chat itself is saved later on the model handler.
	 */
	private synchronized void handleReceivedMessage(final ECMessage msg, boolean showNotice) {
		// The Chat skeleton comes from the JSON user data, including sender info, type and video
		// fields; the SDK message supplies only the time, id and body.
		final Chat chat = JsonUtils.fromJson(msg.getUserData(), Chat.class);
		ECMessageBody body = msg.getBody();

		chat.created_at = msg.getMsgTime();
		chat.messageId = msg.getMsgId();
		chat.content.videoId = chat.video_id;
		chat.content.videoHash = chat.video_hash;
		
		// A cover URL already present in the content wins; the top-level video_cover_url only
		// fills an empty one.
		if(TextUtils.isEmpty(chat.content.coverUrl)){
			chat.content.coverUrl = chat.video_cover_url;
		}
		
		Log.e("binson", "--postReceiveMessage id:" + chat.messageId + "    msg.getUserData():" + msg.getUserData());
		
		if (body instanceof ECTextMessageBody) {
			chat.message = ((ECTextMessageBody) body).getMessage();
		} else if (body instanceof ECImageMessageBody) {
			// For image bodies only chat types 2 and 8 are rebuilt as emotions: the remote image
			// URL becomes emotion.url and the text is cleared. Other image types keep whatever
			// message the JSON carried.
			if (chat.type == 2 || chat.type == 8) {
				chat.emotion.url = ((ECImageMessageBody) body).getRemoteUrl();
				chat.message = "";
				chat.emotion.key = chat.emotion_id;
				chat.emotion.hash_str = chat.hash_str;
			}
		}
		persistChat(chat);
		
		// Offline messages pass false, so a batch of ten offline chats is stored silently. A
		// single online chat arriving while the app is backgrounded produces one notification.
		if (showNotice) {
			if (ApkInstaller.isAppInBackground(ContextHolder
					.getAppContext())) {
				showNotification(ContextHolder.getAppContext(), chat);
			}

		}
	}

	public static String TYPE_KEY = "type";

	public static  Notification buildNotification(Context context,String title, String message, PendingIntent contentIntent) {

		
		// Below API 16 the builder's getNotification() is used because build() only exists from
		// Jelly Bean on; both branches configure the same notification.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Notification notification = new Notification.Builder(context)
					.setAutoCancel(true)
					.setContentTitle(title)
					.setContentText(message)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setWhen(System.currentTimeMillis())
					.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
					.setOngoing(true)
					.getNotification();
                return notification;
		}else{
			 Notification notification = new Notification.Builder(context)
					 .setAutoCancel(true)
					 .setContentTitle(title)
					 .setContentText(message)
					 .setContentIntent(contentIntent)
					 .setSmallIcon(R.drawable.ic_launcher)
					 .setWhen(System.currentTimeMillis())
					 .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
					 .setOngoing(true)
					 .build();
	        	return notification;
		}
	}
	
	public static void showNotification(Context context, Chat chat) {
		Log.e("sss", "-----:" + JsonUtils.toJson(chat));
		// The app name is the title and "sender: message" is the text; for an emotion message the
		// part after the colon is empty.
		final String notifyTitle= chat.senderUserInfo.userName + ": " + chat.message;
		final String appName = context.getString(R.string.app_name);

		Intent intent = new Intent(context, HomepageActivity.class);
		intent.putExtra("_to_user_id", chat.senderUserInfo.userId);
		intent.putExtra("_to_user_nickname", chat.senderUserInfo.userName);
		intent.putExtra("_to_user_avatar", chat.senderUserInfo.userAvatar);
		intent.putExtra("_to_user_sip_name", chat.senderUserInfo.userSipName);
		intent.putExtra("jump_to_page", 1);
		

		// The intent's hash serves as the request code. FLAG_UPDATE_CURRENT makes an existing
		// matching PendingIntent take these extras instead of keeping older ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, intent.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		android.app.Notification androidNotification = buildNotification(context,appName, notifyTitle, pendingIntent);
		// Assigning flags replaces those the builder set, so the ongoing flag from
		// setOngoing(true) is cleared. Auto-cancel removes the notification when it is tapped.
		androidNotification.flags = android.app.Notification.FLAG_AUTO_CANCEL
				| android.app.Notification.FLAG_SHOW_LIGHTS;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the fixed id 1, each new chat notification replaces the previous one instead of
		// stacking.
		manager.notify(1, androidNotification);
	}

	private void persistChat(final Chat chat) {
		// The chat is stored on the global model handler in a task tagged with this manager's hash
		// code, not inside the SDK callback.
		DalvaTecApplication.getInstance().getGlobalModelHandler().post(new ModelTask.PostTask(hashCode()) {
			@Override
			public void run() {
				// Status 2 is the same value dispatchSendStatus assigns for a successful send.
				chat.status = 2;
				MessageChatProviderUtils.saveChat(chat);
				MessageInfoProvider.refreshUnreadNum(chat);
				EventMessage msg = new EventMessage(7);
				msg.payload = chat;
				EventPoster.postMessage(msg);
				((HomeInterface) ModelManager.getManager().getModel(ContextHolder.getAppContext(), HomeModel.class).getCaller()).refreshData();
				// Setting the flag here lets onReceiveOfflineMessage process later offline
				// batches.
				if (!PreferenceStore.getBoolean("receive_offline_message", false)) {
					PreferenceStore.putBoolean("receive_offline_message",true);
				}
			}
		});
	}

	public interface SendCallback{
		void onFailed(Chat chat);
		void onSucceeded(Chat chat);
	}
	
	/**
	 * Decides a sent chat's final status: 2 on success, 3 on failure. The matching callback, if
	 * any, runs before storage, so it sees the new status before the row is written.
	 */
	public static void dispatchSendStatus(boolean success, Chat chat, boolean updated, SendCallback callback){
		Log.d("binson", "-----json:" + JsonUtils.toJson(chat));
		// A chat with userType 1 is always marked failed and reported through onFailed, whatever
		// success says.
		if (chat.userType == 1) {
			chat.status = 3;
			if(callback != null){
				callback.onFailed(chat);		
			}
			storeChat(chat, updated);
		} else {
			if (success) {
				chat.status = 2;
				if(callback != null){
					callback.onSucceeded(chat);			
				}
			} else {				
				chat.status = 3;
				if(callback != null){
					callback.onFailed(chat);			
				}
			}
			storeChat(chat, updated);
		}
	}
	
	/**
	 * When updated is true an existing row is rewritten; when false the chat is inserted as new.
	 */
	private static void storeChat(Chat chat, boolean updated){
		if(updated){
			MessageChatProviderUtils.updateChat(chat);
		}else{
			MessageChatProviderUtils.saveChat(chat);
		}
	}
	
}
