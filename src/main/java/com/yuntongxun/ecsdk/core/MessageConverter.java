/*
 * Turns JSON text from push and sync payloads into SDK message and notification objects, and
 * writes location bodies back to JSON. Raw push text becomes a PushMessageInner via
 * parsePushMessage; callers then pass it to toGroupNotice, toAnonymityMsg, toDeleteNotify,
 * toRevokeNotify or toReadNotify, which read its domain string. Sync batches are split into
 * elements, and each element's "version" picks a SyncMessage subclass through MessageFactory.
 * Where these methods parse JSON themselves, JSONException is caught and logged, and the result is
 * null or a partly filled object. The class keeps no state of its own and only reads the engine
 * holder, session and device info.
 */
package com.yuntongxun.ecsdk.core;

import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.core.engine.Engine;
import com.yuntongxun.ecsdk.core.engine.EngineHolder;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.message.MessageFactory;
import com.yuntongxun.ecsdk.core.setup.DeviceInfo;
import com.yuntongxun.ecsdk.core.setup.SessionInfo;
import com.yuntongxun.ecsdk.core.storage.ContactStore;
import com.yuntongxun.ecsdk.core.util.JsonUtils;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageDeleteNotify;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECMessageReadNotify;
import com.yuntongxun.ecsdk.im.ECMessageRevokeNotify;
import com.yuntongxun.ecsdk.im.group.ECAnonymityMsg;
import com.yuntongxun.ecsdk.im.group.ECBatchInviterMsg;
import com.yuntongxun.ecsdk.im.group.ECChangeAdminMsg;
import com.yuntongxun.ecsdk.im.group.ECChangeMemberRoleMsg;
import com.yuntongxun.ecsdk.im.group.ECDismissGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.im.group.ECInviteMember;
import com.yuntongxun.ecsdk.im.group.ECInviterMsg;
import com.yuntongxun.ecsdk.im.group.ECJoinGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECModifyGroupMemberMsg;
import com.yuntongxun.ecsdk.im.group.ECModifyGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECProposerMsg;
import com.yuntongxun.ecsdk.im.group.ECQuitGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECRemoveMemberMsg;
import com.yuntongxun.ecsdk.im.group.ECReplyInviteGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECReplyJoinGroupMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageConverter {
	
	private static final String TAG = Logger.getTag(MessageConverter.class);

	/**
	 * Returns null only for null or empty input. On malformed JSON it still returns the
	 * PushMessageInner with whatever parseJson filled before failing, so a non-null result does
	 * not mean the text parsed.
	 */
	public static PushMessageInner parsePushMessage(String message) {
		if (StringUtils.isNullOrEmpty(message)) {
			return null;
		}
		PushMessageInner pushMessage = new PushMessageInner();
		try {
			pushMessage.parseJson(message);
		} catch (JSONException e) {
			Logger.logException(TAG, e, "get JSONException");
		}
		return pushMessage;
	}
	
	/**
	 * Maps the numeric notice type to a concrete ECGroupNoticeMessage subclass and copies only the
	 * fields that subclass carries. Types with no case here, such as 9 or anything above 14,
	 * return null, and toGroupNotice passes that null on.
	 */
	private static ECGroupNoticeMessage buildGroupNotice(GroupNoticeData notice) {
		switch (notice.type) {
		case 1:
			ECProposerMsg proposerMsg = new ECProposerMsg();
			proposerMsg.setProposer(notice.user);
			proposerMsg.setNickName(notice.nickName);
			proposerMsg.setDeclared(notice.declared);
			return proposerMsg;
		case 2:
			ECInviterMsg inviteMsg = new ECInviterMsg();
			inviteMsg.setAdmin(notice.user);
			// The member is the local user's id, set only when an engine with client info exists;
			// without one the member stays unset.
			if (EngineHolder.getEngine() != null && EngineHolder.getEngine().getClientInfo() != null) {
				inviteMsg.setMember(SessionInfo.getUserId());
			}
			inviteMsg.setNickName(notice.nickName);
			inviteMsg.setConfirm(notice.confirm);
			inviteMsg.setDeclared(notice.declared);
			return inviteMsg;
		case 3:
			ECJoinGroupMsg joinMsg = new ECJoinGroupMsg();
			joinMsg.setMember(notice.user);
			joinMsg.setNickName(notice.nickName);
			joinMsg.setDeclared(notice.declared);
			return joinMsg;
		case 5:
			ECQuitGroupMsg quitMsg = new ECQuitGroupMsg();
			quitMsg.setMember(notice.user);
			quitMsg.setNickName(notice.nickName);
			return quitMsg;
		case 4:
			ECDismissGroupMsg dismissGroupMessage = new ECDismissGroupMsg();
			dismissGroupMessage.setAdmin(notice.user);
			dismissGroupMessage.setNickName(notice.nickName);
			return dismissGroupMessage;
		case 6:
			ECRemoveMemberMsg removeMemberMsg = new ECRemoveMemberMsg();
			removeMemberMsg.setMember(notice.user);
			removeMemberMsg.setNickName(notice.nickName);
			return removeMemberMsg;
		case 7:
			ECReplyJoinGroupMsg rjgMsg = new ECReplyJoinGroupMsg();
			rjgMsg.setMember(notice.user);
			rjgMsg.setNickName(notice.nickName);
			rjgMsg.setConfirm(notice.confirm);
			// Here notice.user is the member whose join request was answered, and notice.admin is
			// the one who answered it.
			rjgMsg.setAdmin(notice.admin);
			return rjgMsg;
		case 8:
			ECReplyInviteGroupMsg riMsg = new ECReplyInviteGroupMsg();
			riMsg.setMember(notice.user);
			riMsg.setNickName(notice.nickName);
			riMsg.setConfirm(notice.confirm);
			riMsg.setAdmin(notice.admin);
			riMsg.setAdminNickName(notice.adminNickName);
			riMsg.setVer(notice.ver);
			return riMsg;
		case 10:
			ECModifyGroupMsg modifyGroupMessage = new ECModifyGroupMsg();
			modifyGroupMessage.setMember(notice.user);
			modifyGroupMessage.setModifyDoc(notice.doc);
			modifyGroupMessage.setNickName(notice.nickName);
			return modifyGroupMessage;
		case 11:
			ECModifyGroupMemberMsg mgmMsg = new ECModifyGroupMemberMsg();
			mgmMsg.setMember(notice.user);
			mgmMsg.setModifyDoc(notice.doc);
			mgmMsg.setNickName(notice.nickName);
			return mgmMsg;
		case 12:
			ECChangeAdminMsg cmMsg = new ECChangeAdminMsg();
			cmMsg.setMember(notice.user);
			cmMsg.setNickName(notice.nickName);
			return cmMsg;
		case 13:
			ECChangeMemberRoleMsg mrmMsg = new ECChangeMemberRoleMsg();
			mrmMsg.setMember(notice.user);
			mrmMsg.setNickName(notice.nickName);
			mrmMsg.setRoleMsg(notice.doc);
			return mrmMsg;
		case 14:
		    ECBatchInviterMsg batchInvite = new ECBatchInviterMsg();
		    // For batch invites the inviter comes from notice.admin; notice.user is not read in
		    // this case.
		    batchInvite.setAdmin(notice.admin);
		    String memberjson = notice.memberJson;
		    List<ECInviteMember> list = new ArrayList<ECInviteMember>();
		    // Null or empty member JSON leaves an empty list, so the message gets an empty list
		    // rather than null.
		    if(!StringUtils.isNullOrEmpty(memberjson)){
		        JSONArray array;
                try {
                    array = new JSONArray(memberjson);
                    if(array.length()>0){
                        for(int i =0;i < array.length();i++){
                            JSONObject object = (JSONObject) array.get(i);
                            // An element without "member" or "nickName" still adds an entry with
                            // that field unset; for example [{"member":"a"}] gives one entry whose
                            // nick name is unset.
                            ECInviteMember member = new ECInviteMember();
                            if(object != null&&object.has("member")){
                                member.setMember(object.getString("member"));
                            }
                            
                            if(object != null&&object.has("nickName")){
                                member.setNickName(object.getString("nickName"));
                            }
                            list.add(member);
                        }
                    } 
                } catch (JSONException e) {
                    // Members added before the failing element stay in the list, and that partial
                    // list is still attached below.
                    Logger.logError(TAG, "getjsonexception conver batchinvitemsg ", e);
                }
                
		    }
            batchInvite.setList(list);
		    batchInvite.setDeclared(notice.declared);
            return batchInvite;
		}
		return null;
	}

	/**
	 * Fills GroupNoticeData from the push's domain, then takes id, sender, timestamp and version
	 * from the push envelope. Only a recognized type gets the common fields stamped; otherwise
	 * null is returned.
	 */
	public static ECGroupNoticeMessage toGroupNotice(PushMessageInner pushMsg) {
		GroupNoticeData groupNoticeData = new GroupNoticeData();
		groupNoticeData.parseData(pushMsg.domain);
		groupNoticeData.msgId = pushMsg.msgId;
		groupNoticeData.sender = pushMsg.sender;
		// A push timestamp of zero or below counts as missing and is replaced with the current
		// time.
		groupNoticeData.dateCreated = pushMsg.dateCreated > 0 ? pushMsg.dateCreated
				: StringUtils.currentTime();
		groupNoticeData.version = pushMsg.version;
		ECGroupNoticeMessage groupNoticeMessage = buildGroupNotice(groupNoticeData);
		
		if(groupNoticeMessage != null) {
		    groupNoticeMessage.setMsgId(groupNoticeData.msgId);
	        groupNoticeMessage.setSender(groupNoticeData.sender);
	        groupNoticeMessage.setGroupId(groupNoticeData.groupId);
	        groupNoticeMessage.setGroupName(groupNoticeData.groupName);
	        groupNoticeMessage.setDateCreated(groupNoticeData.dateCreated);
	        groupNoticeMessage.setIsDiscuss(groupNoticeData.isDiscuss);
		} else {
			groupNoticeMessage = null;
		}
        
        return groupNoticeMessage;
	}

	/**
	 * Writes lat, lon, title and poi. If put throws, for example on a NaN coordinate, the result
	 * is a single space, so callers never receive null.
	 */
	public static String toLocationJson(ECLocationMessageBody body) {
		JSONObject object = new JSONObject();
		String content;
		try {
			object.put("lat", body.getLatitude());
			object.put("lon", body.getLongitude());
			object.put("title", body.getTitle());
			object.put("poi", body.getPoi());
			content = object.toString();
		} catch (JSONException e) {
			Logger.logException(TAG, e, "get JSONException on toLocation");
			content = " ";
		}
		return content;

	}

	/**
	 * Inserts only when the store has no entry for this user id, so an existing contact is not
	 * overwritten. With no engine it does nothing, and any exception, such as from a null person,
	 * is logged and swallowed.
	 */
	public static void insertContact(PersonInfo person, String state) {
		try {
			Engine engine = EngineHolder.getEngine();
			if (engine != null) {
				ContactStore contactStore = engine.getContactStore();
				if (!contactStore.contains(person.getUserId())) {
					contactStore.insert(person, state);
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, e, "get Exception on insertContact");
		}
	}

	/**
	 * FILE, IMAGE, VOICE, RICH_TEXT and VIDEO give true; every other type, and null, give false.
	 */
	public static boolean isMediaType(ECMessage.Type type) {
		if (type == ECMessage.Type.FILE || type == ECMessage.Type.IMAGE
				|| type == ECMessage.Type.VOICE
				|| type == ECMessage.Type.RICH_TEXT
				|| type == ECMessage.Type.VIDEO) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike toGroupNotice, this uses the push timestamp as is, with no current-time fallback, and
	 * records the push sender as the member.
	 */
	public static ECGroupNoticeMessage toAnonymityMsg(PushMessageInner pushMsg) {
		GroupNoticeData groupNoticeData = new GroupNoticeData();
		groupNoticeData.parseData(pushMsg.domain);
		ECAnonymityMsg ecMsg = new ECAnonymityMsg();
		ecMsg.setGroupId(groupNoticeData.groupId);
		ecMsg.setDateCreated(pushMsg.dateCreated);
		ecMsg.setMember(pushMsg.sender);
		ecMsg.setIsAnonymity(groupNoticeData.isAnonymity);
		ecMsg.setMsgId(pushMsg.msgId);
		ecMsg.setIsDiscuss(groupNoticeData.isDiscuss);
		return ecMsg;
	}

	/**
	 * Returns null for null or empty content or when the outer JSON is malformed. A valid object
	 * without "messages" gives an empty list, and elements rejected by parseOfflineMsg are
	 * dropped.
	 */
	public static List<SyncMessage> parseSyncMsgs(String content) {
		List<SyncMessage> messages = null;
		try {
			if (!StringUtils.isNullOrEmpty(content)) {
				List<SyncMessage> parsed = new ArrayList<SyncMessage>();
				JSONObject msgs = new JSONObject(content);
				if (msgs.has("messages")) {
					JSONArray msgsArray = msgs.getJSONArray("messages");
					for (int i = 0; i < msgsArray.length(); i++) {
						JSONObject body = msgsArray.getJSONObject(i);
						// Each element is turned back into a string because parseOfflineMsg stores
						// the raw text as the message content.
						String item = body.toString();
						SyncMessage syncMessage = parseOfflineMsg(item);
						if (syncMessage != null) {
							parsed.add(syncMessage);
						}
					}
				}
				// only published once the whole payload parsed
				messages = parsed;
			}
		} catch (JSONException e) {
			Logger.logException(TAG, e, "get JSONException on getSyncMsg");
		}
		return messages;
	}

	public static ECLocationMessageBody parseLocation(String domain) {
		// Starts at -1/-1, so a missing coordinate stays -1. Fields set before a parse failure are
		// kept, and the body is never null.
		ECLocationMessageBody body = new ECLocationMessageBody(-1, -1);
		if (!TextUtils.isEmpty(domain)) {
			JSONObject data;
			try {
				data = new JSONObject(domain);
				if (data.has("lat")) {
					body.setLatitude(data.getDouble("lat"));
				}
				if (data.has("lon")) {
					body.setLongitude(data.getDouble("lon"));
				}
				if (data.has("title")) {
					body.setTitle(data.getString("title"));
				}
				if (data.has("poi")) {
					body.setPoi(data.getString("poi"));
				}
			} catch (JSONException e) {
				Logger.logException(TAG, e, "get JSONException on toLocationMessageBody");
			}

		}
		return body;
	}

	/**
	 * Returns null when the push is null, its domain is empty, or the domain is not valid JSON.
	 * The id key here is lowercase "msgid", unlike the "msgId" read by the revoke and read
	 * converters.
	 */
	public static ECMessageNotify toDeleteNotify(PushMessageInner pushMsg) {
		ECMessageDeleteNotify delMsg = null;

		if (pushMsg != null) {
			String content = pushMsg.domain;
			if (!StringUtils.isNullOrEmpty(content)) {
				try {
					delMsg = new ECMessageDeleteNotify(null);
					Logger.debug("convertDelMsg", "convertDelMsg "
							+ delMsg.getMember());
					delMsg.setDateCreated(pushMsg.dateCreated);
					JSONObject body = new JSONObject(pushMsg.domain);
					if (body.has("msgid")) {
						delMsg.setMsgId(body.getString("msgid"));
					}
					// The member is taken from the push sender, not from the domain body.
					delMsg.setMember(pushMsg.sender);
				} catch (JSONException e) {
					Logger.logException(TAG, e, "get JSONException on dispatchDelMsg");
					delMsg = null;
				}
			}
		}

		return delMsg;
	}

	private static SyncMessage parseOfflineMsg(String content) {
		if (!StringUtils.isNullOrEmpty(content)) {
			try {
				JSONObject body = new JSONObject(content);
				// Elements without a "version" key are rejected; an element whose version the
				// factory cannot map is also returned as null.
				if (JsonUtils.hasKey(body, "version")) {
					int version = body.getInt("version");
					SyncMessage msg = MessageFactory.createByVersion(version);
					if (msg != null) {
						msg.content = content;
						// Every message built on this path is marked with sourceType 1.
						msg.sourceType = 1;
					}
					return msg;
				}
			} catch (JSONException e) {
				Logger.logException(TAG, e, "handleOfflineMsg :: get JSONException");
			}
		}
		return null;
	}

	/**
	 * The session id defaults to the push sender and is replaced by "groupid" when the body has
	 * one. The revoker is always the push sender.
	 */
	public static ECMessageNotify toRevokeNotify(PushMessageInner pushMsg) {
		ECMessageRevokeNotify revokeMsg = null;

		if (pushMsg != null) {
			String content = pushMsg.domain;
			if (!StringUtils.isNullOrEmpty(content)) {
				try {
					revokeMsg = new ECMessageRevokeNotify(null);
					revokeMsg.setDateCreated(pushMsg.dateCreated);
					revokeMsg.setSessionId(pushMsg.sender);
					JSONObject body = new JSONObject(content);
					if (body.has("groupid")) {
						revokeMsg.setSessionId(body.getString("groupid"));
					}
					String deviceno = DeviceInfo.getDeviceNo();
					// If the body's deviceno matches this device, the stored msgId is used
					// directly. Otherwise, or with no deviceno, the id is "dateCreated|version"
					// built from the body; for example {"dateCreated":"1700","version":"42"} gives
					// "1700|42", and if both are missing the id is "|".
					if (body.has("deviceno")) {
						if (body.getString("deviceno").equals(deviceno)) {
							// On a matching device, a missing "msgId" key throws JSONException,
							// and the whole notify becomes null.
							revokeMsg.setMsgId(body.getString("msgId"));
						} else {
							String version = body.has("version") ? body
									.getString("version") : "";
							String dateCreated = body.has("dateCreated") ? body
									.getString("dateCreated") : "";
							revokeMsg.setMsgId(dateCreated
									+ "|" + version);
						}
					} else {
						String version = body.has("version") ? body
								.getString("version") : "";
						String dateCreated = body.has("dateCreated") ? body
								.getString("dateCreated") : "";
						revokeMsg.setMsgId(dateCreated
								+ "|" + version);
					}
					revokeMsg.setRevoker(pushMsg.sender);

				} catch (JSONException e) {
					Logger.logException(TAG, e, "get JSONException on dispatchRevokeMsg");
					revokeMsg = null;
				}
			}
		}

		return revokeMsg;
	}

	/**
	 * Needs both a non-empty sender and a non-empty domain, and uses the same id scheme as
	 * toRevokeNotify. The session id defaults to the sender and is replaced by "groupid" when
	 * present.
	 */
	public static ECMessageNotify toReadNotify(PushMessageInner pushMsg) {
		ECMessageReadNotify readMsg = null;

		if (pushMsg != null) {
			String sender = pushMsg.sender;
			String content = pushMsg.domain;
			if (!StringUtils.isNullOrEmpty(sender)) {
				if (!StringUtils.isNullOrEmpty(content)) {
					// Created before parsing so the envelope fields are set; a JSON failure below
					// resets it to null.
					readMsg = new ECMessageReadNotify(null);
					readMsg.setDateCreated(pushMsg.dateCreated);
					readMsg.setSender(sender);
					readMsg.setSessionId(sender);
					try {
						JSONObject body = new JSONObject(content);
						if (body.has("groupid")) {
							readMsg.setSessionId(body.getString("groupid"));
						}
						String deviceno = DeviceInfo.getDeviceNo();
						if (body.has("deviceno")) {
							if (body.getString("deviceno").equals(deviceno)) {
								readMsg.setMsgId(body.getString("msgId"));
							} else {
								String version = body.has("version") ? body
										.getString("version") : "";
								String dateCreated = body.has("dateCreated") ? body
										.getString("dateCreated") : "";
								readMsg.setMsgId(dateCreated
										+ "|" + version);
							}
						} else {
							String version = body.has("version") ? body
									.getString("version") : "";
							String dateCreated = body.has("dateCreated") ? body
									.getString("dateCreated") : "";
							readMsg.setMsgId(dateCreated
									+ "|" + version);
						}
					} catch (JSONException e) {
						Logger.logException(TAG, e, "get JSONException on dispatchReadMsg");
						readMsg = null;
					}
				}
			}
		}

		return readMsg;
	}
}
