package com.zaltatro.dalvatec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.model.ModelManager;
import com.google.gson.Gson;
import com.zaltatro.dalvatec.event.EventMessage;
import com.zaltatro.dalvatec.event.EventPoster;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.entity.chat.ChatConstant;
import com.zaltatro.dalvatec.message.model.MessageHintManager;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.provider.message.MessageChatProviderUtils;
import com.zaltatro.dalvatec.provider.message.MessageInfoProvider;
import com.zaltatro.dalvatec.receiver.entity.ReceiverData;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.utils.ApkInstaller;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.dalvatec.utils.Logger;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.yuntx.ChatMessageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles JPush custom messages, received notifications and opened notifications.
 */
public class JPushReceiver extends BroadcastReceiver {

	private String describeExtras(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:id" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:ch" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Logger.info("JPushReceiver", "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					sb.append("\nkey:" + key + ", value: [" +  JPushInterface.EXTRA_EXTRA + " - " + json.toString() + "]");
				} catch (JSONException e) {
					Logger.error("JPushReceiver", "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:2" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		
		Log.d("JPushReceiver", "[MyReceiver]onReceive - " + action + ", extras: " + describeExtras(bundle));
        
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
				|| JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {//自定义消息

			String cosExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if(!TextUtils.isEmpty(cosExtra)) {
				try {
					JSONObject extraJson = new JSONObject(cosExtra);
					int event = extraJson.getInt("event");
					handleCustomMessage(context, event, bundle, extraJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {//通知（点击通知栏消息）

			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (TextUtils.isEmpty(extra)) return;
			try {
				JSONObject json = new JSONObject(extra);
				JSONObject infoJson = json.getJSONObject("info");
				ReceiverData data = new Gson().fromJson(infoJson.toString(), ReceiverData.class);
				int msg_type = infoJson.getInt("type");

				int account_id = data.from_user_info.account_id;
				String sip_username = data.from_user_info.sip_username;
				String nickname = data.from_user_info.nickname;
				String logo_image_addr = data.from_user_info.logo_image_addr;

				if (msg_type == 7 || msg_type == 8 || msg_type == 5 || msg_type == 15 || msg_type == 16 || msg_type == 1 || msg_type == 19 || msg_type == 20) {
					sip_username = "";
					account_id = -999;

					if (TextUtils.isEmpty(nickname)) {
						nickname = "";
					}
				}

				switch (msg_type){
					case 1:
					case 5:
					case 7:
					case 8:
					case 11:
					case 14:
					case 15:
					case 16:
					case 19:
					case 20:
						if (UserSession.hasSession() && !UserSession.isFirstEditUserInfo()) {
							Intent intent1 = new Intent(context, HomepageActivity.class);
							intent1.putExtra("_to_user_id", account_id);
							intent1.putExtra("_to_user_nickname", nickname);
							intent1.putExtra("_to_user_avatar", logo_image_addr);
							intent1.putExtra("_to_user_sip_name", sip_username);
							intent1.putExtra("jump_to_page", 1);
							intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent1);
						}
						break;
					case 17:
						Navigator.showChatPage(MessageHintManager.getInstance().getActivity(), account_id, nickname, logo_image_addr, sip_username, false);
						break;
					case 22: {
						Intent intent2 = new Intent(context, HomepageActivity.class);
						intent2.putExtra("jump_to_page", 3);
						intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent2);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles a custom message; event 0 carries the message data in the "info" object of the extra JSON.
	 */
	private void handleCustomMessage(Context context, int messageType, Bundle bundle, JSONObject extraJson) throws JSONException {
		Chat c;
		switch (messageType) {
			case 0:

				JSONObject info = extraJson.getJSONObject("info");
				if (TextUtils.isEmpty(info.toString())) {
					break;
				}
				if (!PreferenceStore.getBoolean("receive_offline_message", false)) {
					PreferenceStore.putBoolean("receive_offline_message", true);
				}
				ReceiverData data = new Gson().fromJson(info.toString(), ReceiverData.class);
				if (info != null && info.has("type")) {
					int type = info.getInt("type");
					switch (type) {
						case 5:
                        case 15:
                        case 16:
						case 7:
						case 8:
                        case 1:
                        case 19:
                        case 20:
                        case 21: {
							c = new Chat();
							c.message = data.content;

                            if (type == 1) {
                                ModelManager.getManager().getModel(context, UserModel.class).getNewFansNum(UserSession.getUserId());
                                // without a video nothing is saved for this message
                                if (data.has_video == 0) {
                                    break;
                                }
                                c.type = ChatConstant.MESSAGE_CHAT_SYSTEM_LIKE;
                                c.content.age = data.from_user_info.age;
                                c.content.city = data.from_user_info.location_name;
                                c.content.constellation = data.from_user_info.constellation;

                                c.content.videoId = data.video_id;
                                c.content.coverUrl = data.video_cover_url;
                                c.content.videoHash = data.video_hash;
                                c.content.videoStatus = data.video_status;
                                c.content.userId = data.send_user_info.account_id;
                                c.content.userName = data.send_user_info.nickname;
                                c.content.userAvatar = data.send_user_info.logo_image_addr;
                                if (!TextUtils.isEmpty(data.send_user_info.remark_name)) {
                                    c.content.userName = data.send_user_info.remark_name;
                                }
                            }

                            if (type == 20) {
                                c.type = ChatConstant.MESSAGE_CHAT_SYSTEM_SECOND_AUTH;
                            } else if (type == 21) {
                                c.type = ChatConstant.MESSAGE_WEB_LINK;
                            }

							c.senderUserInfo.userName = data.from_user_info.nickname;
							c.senderUserInfo.userAvatar = data.from_user_info.logo_image_addr;
							c.senderUserInfo.userSipName = "_system_sip_name";
							c.senderUserInfo.userId = -999;
							if (TextUtils.isEmpty(c.senderUserInfo.userName)) {
								c.senderUserInfo.userName = "";
							}
							c.receiverUserInfo.userName = UserSession.getNickName();
							c.receiverUserInfo.userId = UserSession.peekUserId();
							c.receiverUserInfo.userAvatar = UserSession.getUserIcon();
							c.receiverUserInfo.userSipName = UserSession.getSipUsername();
							c.created_at = System.currentTimeMillis();
							c.messageId = data.message_id;
							c.intro_url = data.intro_url;
							MessageChatProviderUtils.saveChat(c);
							MessageInfoProvider.refreshUnreadNum(c);
							EventMessage m = new EventMessage(7);
							m.payload = c;
							EventPoster.postMessage(m);
                            HomeInterface caller = (HomeInterface) ModelManager.getManager().getModel(ContextHolder.getAppContext(), HomeModel.class).getCaller();
                            caller.refreshData();
							break;
						}
						case 11:
						case 14: {
							c = new Chat();
							c.senderUserInfo.userId = data.from_user_info.account_id;
							if(!TextUtils.isEmpty(data.from_user_info.remark_name)) {
                                c.senderUserInfo.userName = data.from_user_info.remark_name;
                            } else {
                                c.senderUserInfo.userName = data.from_user_info.nickname;
                            }

							c.senderUserInfo.userAvatar = data.from_user_info.logo_image_addr;
							c.senderUserInfo.userSipName = data.from_user_info.sip_username;
							c.senderUserInfo.is_fan = data.from_user_info.is_fan == 1? true: false;
							c.senderUserInfo.is_notice = data.from_user_info.is_noticed ==1? true : false;
							c.message = data.content;
							if(data.video_id == 0) {
								c.type = 0;
							}else {
								if(type == 14) {
									c.type = 11;
								}else {
									c.type = 1;
								}
                                c.content.age = data.from_user_info.age;
                                c.content.city = data.from_user_info.location_name;
                                c.content.constellation = data.from_user_info.constellation;

								c.content.videoId = data.video_id;
								c.content.coverUrl = data.video_cover_url;
								c.content.videoHash = data.video_hash;
								c.content.videoStatus = data.video_status;
							}
							c.receiverUserInfo.userName = UserSession.getNickName();
							c.receiverUserInfo.userId = UserSession.peekUserId();
							c.receiverUserInfo.userAvatar = UserSession.getUserIcon();
							c.receiverUserInfo.userSipName = UserSession.getSipUsername();
							c.created_at = System.currentTimeMillis();
							c.messageId = data.message_id;
							MessageChatProviderUtils.saveChat(c);
							MessageInfoProvider.refreshUnreadNum(c);
							EventMessage m = new EventMessage(7);
							m.payload = c;
							EventPoster.postMessage(m);
							EventPoster.postCode(8);
                            HomeInterface caller = (HomeInterface) ModelManager.getManager().getModel(ContextHolder.getAppContext(), HomeModel.class).getCaller();
                            caller.refreshData();
							break;
						}
						case 17:
							if (UserSession.hasSession()) {
								long createdAt = data.created_at * 1000l;
								long now = System.currentTimeMillis();
								if (now - createdAt >= MessageHintManager.hintTimeout) {
									return;
								}
								MessageHintManager.getInstance().addHint(data.from_user_info);
								if (!ApkInstaller.isAppInBackground(ContextHolder.getAppContext())) {
									return;
								}
								Chat hintChat = new Chat();
								hintChat.message = "" + data.from_user_info.nickname + "";
								hintChat.senderUserInfo.userId = data.from_account_id;
								hintChat.senderUserInfo.userName = "";
								hintChat.senderUserInfo.userAvatar = data.from_user_info.logo_image_addr;
								hintChat.senderUserInfo.userSipName = data.from_user_info.sip_username;
								ChatMessageManager.showNotification(ContextHolder.getAppContext(), hintChat);
							}
							break;
						case 13: {
							EventMessage m = new EventMessage(9);
							m.extra1 = data.from_account_id;
							m.extra2 = data.to_account_id;
							EventPoster.postMessage(m);
							break;
						}
						default:
							break;
					}
				}
				break;
		}
	}
}
