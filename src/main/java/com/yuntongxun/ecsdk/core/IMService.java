/*
 * Bridges the native IM layer and Java. create registers a new instance as the JNI callback
 * target; onIMServiceCallBack offers each native notification to an optional interceptor, then
 * sends version-related ones to a VersionFilter that is created lazily if missing. Static send and
 * operate methods check an ECMessage, stamp it as outgoing, hand it to MessageRequests or
 * IMNativeInterface, and return an ActionResult as a JSON string. Voice recording starts and stops
 * through a RecordManager set by setRecordManager, guarded by a shared lock, and release drops the
 * version filter.
 */
package com.yuntongxun.ecsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.filter.VersionFilter;
import com.yuntongxun.ecsdk.core.filter.VersionFilterImpl;
import com.yuntongxun.ecsdk.core.jni.IMNativeInterface;
import com.yuntongxun.ecsdk.core.log.DebugConfig;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.service.im.MessageRequests;
import com.yuntongxun.ecsdk.core.service.im.RecordManager;
import com.yuntongxun.ecsdk.core.service.im.TextChecker;
import com.yuntongxun.ecsdk.core.setup.SessionInfo;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.exception.ECRecordException;
import com.yuntongxun.ecsdk.im.ECCmdMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECUserStateMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IMService extends BaseCore {
	/**
	 * Returning true from intercept consumes the notification: onIMServiceCallBack then returns
	 * null and skips its own switch.
	 */
	public static interface IMInterceptor {
		public boolean intercept(int nNotifyId, String sData, int nParam1, int nParam2, String sParam3);
    }

    /**
     * Invoked from native code through the name and signature registered in create. Only ids 0,
     * 21, 22 and 29 are handled; id 29 returns the filter's reportVersion result, and every other
     * path returns null to the native caller.
     */
    public Object onIMServiceCallBack(int nNotifyId, String sData, int nParam1, int nParam2, String sParam3)
    {
    	// The null-to-empty copy feeds only the log line; the interceptor and the filter still
    	// receive sData unchanged, which may be null.
    	String message = StringUtils.nullToEmpty(sData);
    	Logger.debug(logTag, "[onIMServiceCallBack]  event: " + nNotifyId +
                ", id: " + ", message: " + message + ", state: " + nParam1 +
                " ,serialNumber: " + nParam2);

    	// With no interceptor, or one that returns false, the switch below runs.
    	boolean isIntercept = interceptor != null
                && interceptor.intercept(nNotifyId, sData, nParam1, nParam2, sParam3);
        if(isIntercept) {
            return null;
        }
    	switch (nNotifyId) {
        case 0: {
        	// release sets the filter to null, so each case recreates it before use instead of
        	// assuming the constructor's instance still exists.
        	if (versionFilter == null) {
        		Logger.warn(logTag, "create IFilter for Push Message");
        		versionFilter = new VersionFilterImpl(context);
        	}

        	versionFilter.onPushMessage(nParam1, sData, nParam2);
            break;
        }
        case 21: {
            if (versionFilter == null) {
                Logger.warn(logTag, "create IFilter for Version Update");
                versionFilter = new VersionFilterImpl(context);
            }

            versionFilter.onVersionUpdate(nParam1, sData);
            break;
        }
        case 22: {
            if (versionFilter == null) {
                Logger.warn(logTag, "create IFilter for Push  NoVersionMessage");
                versionFilter = new VersionFilterImpl(context);
            }

            versionFilter.onNoVersionMessage(sData);
            break;
        }
        case 29: {
            if (versionFilter == null) {
                Logger.warn(logTag, "create IFilter for Report Message Version");
                versionFilter = new VersionFilterImpl(context);
            }

            // Returns instead of breaking, so the filter's report becomes the callback's return
            // value.
            return versionFilter.reportVersion();
        }
    }

        return null;
    }
    
	/**
	 * Private so instances come only from create, which also registers the instance for native
	 * callbacks.
	 */
	private IMService(final Context context) {		
		super(context);
		
	    this.versionFilter = new VersionFilterImpl(context);
		MessageRequests.init();
	}
	
	public static IMService create (final Context context) {
        final IMService coreAccessor = new IMService(context);
        // The descriptor reads (int, String, int, int, String) returning Object and must match
        // onIMServiceCallBack exactly; renaming that method or changing its parameters breaks the
        // native callback.
        IMNativeInterface.setIMCallBackParams(coreAccessor, "onIMServiceCallBack",
                "(ILjava/lang/String;IILjava/lang/String;)Ljava/lang/Object;");
		return coreAccessor;
	}
	
	/**
	 * A null message or a body that is not ECLocationMessageBody yields error 170012 as JSON
	 * before anything is sent.
	 */
	private static String sendLocationMessage(ECMessage xmessage, String apsAlert) {
		if(xmessage == null || !(xmessage.getBody() instanceof ECLocationMessageBody)) {
			Logger.error(logTag, "ECMessage can't be without ECLocationMessageBody .");
			return ActionResult.error(170012);
		}

		ECLocationMessageBody location = (ECLocationMessageBody)xmessage.getBody();
		String message = StringUtils.nullToEmpty(xmessage.getUserData());
		JSONObject json =  new JSONObject();		
		if (TextChecker.isNotEmpty(apsAlert)) {
			// A JSONException is ignored, so the extra argument falls back to an empty JSON
			// object.
			try {
				json.put("apsalert", apsAlert);
			} catch (final JSONException e) {
				
			}
		}	
		
		// The extra JSON carries only apsalert, and is "{}" when the alert is empty.
		ActionResult result = MessageRequests.sendLocation(xmessage.getTo(), MessageConverter.toLocationJson(location), xmessage.getType(), message, xmessage.isAnonymity(), json.toString());
		
		// On acceptance the placeholder id set by sendMessage is replaced by the id extracted from
		// the result data.
		if(result.isAccepted()) {
			xmessage.setMsgStatus(ECMessage.MessageStatus.SENDING);
			xmessage.setMsgId(MessageRequests.extractMsgId(result.getData()));
		}
		
		return result.toJson();
	}
	
	/**
	 * Unlike the location sender, there is no null check here; sendMessage has already
	 * dereferenced the message before calling it.
	 */
	private static String sendCmdMessage(ECMessage xmessage, String apsAlert) {
        if (!(xmessage.getBody() instanceof ECCmdMessageBody)) {
            Logger.error(logTag, "ECMessage can't be without ECCmdMessageBody .");
            return ActionResult.error(170012);
        }
        ECCmdMessageBody cmdMessage = (ECCmdMessageBody) xmessage.getBody();
        String message = StringUtils.nullToEmpty(cmdMessage.getMessage());
        String userData = StringUtils.nullToEmpty(xmessage.getUserData());
        JSONObject messageInfo = new JSONObject();
        try {
            // Flags are sent as 1 or 0, and isOfflinePush is the rule's ordinal plus one, so the
            // first enum constant sends 1 and the second sends 2.
            messageInfo.put("isSave", cmdMessage.isSave ? 1 : 0);
            messageInfo.put("isSyncMsg", cmdMessage.isSyncMsg ? 1 : 0);
            messageInfo.put("isHint", cmdMessage.isHint ? 1 : 0);
            messageInfo.put("isOfflinePush", cmdMessage.getOfflineRule().ordinal() + 1);
            if(TextChecker.isNotEmpty(apsAlert)) {
                messageInfo.put("apsalert", apsAlert);
            }
        } catch (JSONException e) {
            // After a JSONException the partly filled object is still sent.
            Logger.error(logTag, e, "getException on");
        }

        ActionResult result = MessageRequests.sendCmd(xmessage.getTo(), message, userData, xmessage.isAnonymity(), messageInfo.toString());

        if(result.isAccepted()) {
            xmessage.setMsgStatus(ECMessage.MessageStatus.SENDING);
            xmessage.setMsgId(MessageRequests.extractMsgId(result.getData()));
        }

        return result.toJson();
    }
	
	/**
	 * Stamps the message as an outgoing SEND from the session user, with a placeholder id, the
	 * current time and the recipient as session id, then dispatches on type. These fields are set
	 * before any validation, so a rejected message also comes back marked SENDING.
	 */
	public static String sendMessage(ECMessage xmessage) {
        ECMessage.Type type = xmessage.getType();

        // The random id is only a placeholder until an accepted send supplies the real id.
        xmessage.setMsgId(MessageRequests.buildMsgId(String.valueOf(StringUtils.randomId())));
        xmessage.setMsgStatus(ECMessage.MessageStatus.SENDING);
        xmessage.setDirection(ECMessage.Direction.SEND);
        xmessage.setFrom(SessionInfo.getUserId());
        xmessage.setMsgTime(StringUtils.currentTime());
        xmessage.setSessionId(xmessage.getTo());
        // A null alert becomes an empty string, so the senders below can test it with isNotEmpty.
        String apsAlert = StringUtils.nullToEmpty(xmessage.getApsAlert());

        String result;
        if (type == ECMessage.Type.TXT) {
            if (!(xmessage.getBody() instanceof ECTextMessageBody)) {
                Logger.error(logTag, "ECMessage can't be without ECTextMessageBody .");
                result = ActionResult.error(170012);
            }else {
                ECTextMessageBody textMessage = (ECTextMessageBody) xmessage.getBody();
                // Null or whitespace-only text fails with 170002 before the length check.
                if (textMessage.getMessage() == null || textMessage.getMessage().trim().length() == 0) {
                    result = ActionResult.error(170002);
                } else {
                    // The limit counts chars of the untrimmed text, so 2049 chars fail with 170001
                    // even if some are trailing spaces.
                    if(textMessage.getMessage().length() > 2048) {
                        result = ActionResult.error(170001);
                    } else {
                        String message = textMessage.getMessage();

                        boolean debugEnable = false;

                        if (StringUtils.isEmpty(message))
                            debugEnable = false;
                        else
                            debugEnable = message.startsWith("enableDebug://");

                        // a text of the form "enableDebug://<flag>" switches debug mode
                        if (debugEnable) {
                            DebugConfig.setDebugEnabled(message.startsWith("enableDebug://")
                                    ? StringUtils.parseBoolean(message.substring(14))
                                    : false);
                        }

                        String userData = StringUtils.nullToEmpty(xmessage.getUserData());

                        ActionResult r;
                        // Recipients whose id starts with G or g and that carry @-members go
                        // through sendGroupText; all others, including groups without @-members,
                        // use sendText.
                        if (xmessage.getTo().toUpperCase().startsWith("G") && !StringUtils.isNullOrEmpty(textMessage.getAtMembers())) {
                            r = MessageRequests.sendGroupText(xmessage.getTo(), textMessage.getMessage(), userData,
                                    xmessage.isAnonymity(), textMessage.getAtMembers(), apsAlert);
                        } else {
                            r = MessageRequests.sendText(xmessage.getTo(), textMessage.getMessage(), userData,
                                    xmessage.isAnonymity(), apsAlert);
                        }

                        if (r.isAccepted()) {
                            xmessage.setMsgStatus(ECMessage.MessageStatus.SENDING);
                            xmessage.setMsgId(MessageRequests.extractMsgId(r.getData()));
                        }
                        result = r.toJson();
                    }
                }
            }
        } else if(type == ECMessage.Type.LOCATION) {
            // Location and CMD return their sender's JSON directly instead of going through
            // result.
            return sendLocationMessage(xmessage, apsAlert);
        } else if (type == ECMessage.Type.STATE) {
            if (!(xmessage.getBody() instanceof ECUserStateMessageBody)) {
                Logger.error(logTag, "ECMessage can't be without ECUserStateMessageBody .");
                result = ActionResult.error(170012);
            } else {
                ECUserStateMessageBody textMessage = (ECUserStateMessageBody) xmessage.getBody();

                int bodyLen = StringUtils.nullToEmpty(textMessage.getMessage()).length();
                int userDataLen = StringUtils.nullToEmpty(xmessage.getUserData()).length();
                // Body and user data share a 1024-char budget: a 1000-char body plus 25 chars of
                // user data totals 1025 and fails with 170001.
                if(bodyLen + userDataLen  > 1024) {
                    result = ActionResult.error(170001);
                } else {
                    String userData = StringUtils.nullToEmpty(xmessage.getUserData());
                    // State messages pass an empty last argument, so the alert is never sent for
                    // them.
                    ActionResult r = MessageRequests.sendState(xmessage.getTo(), textMessage.getMessage(),
                            userData, xmessage.isAnonymity(), "");
                    if (r.isAccepted()) {
                        xmessage.setMsgStatus(ECMessage.MessageStatus.SENDING);
                        xmessage.setMsgId(MessageRequests.extractMsgId(r.getData()));
                    }
                    result = r.toJson();
                }
            }
        } else if (type == ECMessage.Type.CMD) {
            return sendCmdMessage(xmessage, apsAlert);
        } else if (MessageConverter.isMediaType(type)) {

            ECFileMessageBody fileBody = (ECFileMessageBody) xmessage.getBody();
            String fileName = fileBody.getFileName();
            if(TextUtils.isEmpty(fileName)) {
                fileName = "";
            }
            int fileType;
            // Image bodies and compressed files send their type's ordinal as fileType; any other
            // file sends 7, and RICH_TEXT below overrides it with 8.
            if ((fileBody instanceof ECImageMessageBody) || fileBody.isCompress()) {
                fileType = xmessage.getType().ordinal();
            } else {
                fileType = 7;
            }

            String preMessageId = "";
            if (type == ECMessage.Type.RICH_TEXT) {
                ECPreviewMessageBody previewBody = (ECPreviewMessageBody) xmessage
                        .getBody();
                preMessageId = MessageRequests.buildRichTextPreview(previewBody, apsAlert);
                fileType = 8;
            } else if (type == ECMessage.Type.IMAGE){
                ECImageMessageBody body = (ECImageMessageBody) xmessage
                        .getBody();
                preMessageId = MessageRequests.buildImagePreview(body, apsAlert);
            } else if (type == ECMessage.Type.VIDEO){
                ECVideoMessageBody body = (ECVideoMessageBody) xmessage
                        .getBody();
                preMessageId = MessageRequests.buildVideoPreview(body, apsAlert);
            } else if (type == ECMessage.Type.VOICE) {
                // Voice only builds a preview from the alert; re-reading the body leaves fileBody
                // the same object.
                fileBody = (ECFileMessageBody) xmessage.getBody();
                preMessageId = MessageRequests.buildVoice(apsAlert);
            }
            // fileType can be 6 only through the ordinal path, and then the file preview replaces
            // any preview built above.
            if (fileType == 6) {
                preMessageId = MessageRequests.buildFilePreview(
                        (ECFileMessageBody) xmessage.getBody(), apsAlert);
            }

            // fileName was defaulted to empty above, and preMessageId stays empty for media types
            // that match none of the branches.
            ActionResult r = MessageRequests.sendFile(fileBody.getLocalUrl(),
                    xmessage.getTo(), xmessage.getUserData(), fileType, xmessage.isAnonymity(), preMessageId,
                    fileName);

            if (r.isAccepted()) {
                xmessage.setMsgStatus(ECMessage.MessageStatus.SENDING);
                xmessage.setMsgId(MessageRequests.extractMsgId(r.getData()));
            }
            result = r.toJson();
        } else {
            // Every other type is rejected with 170012 and nothing is sent.
            result = ActionResult.error(170012);
            Logger.error(logTag, "[sendMessage]handle unknown message type. " + xmessage.getType());
        }
        return result;
    }

    /**
     * For example "42" gives version 42 directly, "abc|42" gives 42 from the part after the last
     * bar, and "abc" or "0" fails with 170012.
     */
    public static String deleteMessage(String msgVer) {
        int errorFlag = -1;

        // the message version is either the whole id or the part after the last '|'
        int v = StringUtils.parseInt(msgVer, errorFlag);
        if(v > 0) {
            Logger.debug(logTag, "get msgVer by parseInt");
        } else {
            // Also reached when the whole string parses to zero or a negative number; msgVer must
            // not be null here.
            int index = msgVer.lastIndexOf("|");
            if(index != -1) {
                String mv = msgVer.substring(index+1, msgVer.length());
                v = StringUtils.parseInt(mv, errorFlag);
                Logger.debug(logTag, "found message ver %d", v);
            }
        }

        if(v > 0) {
            Logger.debug(logTag, "del message ver %d", v);
            // Only the numeric version is forwarded, with an empty second argument and the DELETE
            // ordinal as the operation code.
            return IMNativeInterface.operateMessage(String.valueOf(v), "", ECMessageNotify.NotifyType.DELETE.ordinal());
        } else {
            Logger.error(logTag, "del message fail , invalid msgId %s", msgVer);
            return ActionResult.error(170012);
        }
    }

    /**
     * msgVersion is passed as the userData argument, with an empty appKey.
     */
    public static String operateMessage(final String msgVersion, int operation) {
        return operateMessageWithVersion("", msgVersion, operation);
    }
	
	public static String queryMessageReadStatus(String groupId, String messageId) {
		Logger.debug(logTag, "queryMessageReadStatus messageId %s msgVersion %s",groupId, messageId);
		return IMNativeInterface.queryMessageReceipt(groupId, messageId);
	}

    public static String operateMessageWithVersion(final String appKey, final String userData, int operation) {
        Logger.debug(logTag, "operate msg  version %s ,msgId %s , value %d", appKey, userData, operation);

        return  IMNativeInterface.operateMessage(appKey,userData,operation);
    }
	
    public static String setContactToTop(String contact , boolean isTop) {
        // An empty contact fails with 170002 before the native call.
        if(StringUtils.isEmpty(contact)) {
            return ActionResult.error(170002);
        }
        Logger.debug(logTag, "setContactToTop for contact = " + contact );
        return IMNativeInterface.setTopContact(contact,isTop);
    }

    /**
     * Both branches require a non-null media-type message with an ECFileMessageBody and return
     * 170012 otherwise; they differ only in which URL buildFileRequest picks.
     */
    public static String transferFile(final boolean thumb, final ECMessage message) {
        ActionResult r = null;
        if(thumb) {
            if(message == null || !MessageConverter.isMediaType(message.getType())
                    || !(message.getBody() instanceof ECFileMessageBody)) {
                Logger.error(logTag, "ECMessage null or without ECFileMessageBody .");
                return ActionResult.error(170012);
            }

            r = buildFileRequest(message, true);
        } else {
            if (message == null || !(message.getBody() instanceof ECFileMessageBody)) {
                Logger.error(logTag, "ECMessage null or without ECFileMessageBody .");
                return ActionResult.error(170012);
            }

            if (!MessageConverter.isMediaType(message.getType())) {
                Logger.error(logTag, "ECMessage Type without File/Image/Voice/Video .");
                return ActionResult.error(170012);
            }

            r =  buildFileRequest(message, false);
        }

        return r.toJson();
    }

    public static void cancelSendMessage(int msgSerial) {
        Logger.debug(logTag, "cancelSendMessage");

        IMNativeInterface.cancelSendMessage(msgSerial);
    }

    /**
     * For thumbnails, the URL comes from the image, video or rich-text body and is null for other
     * media types; otherwise the remote URL is used. Each request gets a fresh random UUID, and
     * fileType is 7 for uncompressed bodies, else the type's ordinal.
     */
    private static ActionResult buildFileRequest(final ECMessage message, boolean thumb) {
        ECFileMessageBody body = (ECFileMessageBody) message.getBody();

        String fileUrl;
        if(thumb) {
            if(message.getType() == ECMessage.Type.IMAGE && message.getBody() instanceof ECImageMessageBody) {
                ECImageMessageBody imageMessageBody = (ECImageMessageBody) message.getBody();
                fileUrl = imageMessageBody.getThumbnailFileUrl();
            } else if (message.getType() == ECMessage.Type.VIDEO && message.getBody() instanceof ECVideoMessageBody) {
                ECVideoMessageBody videoMessageBody = (ECVideoMessageBody) message.getBody();
                fileUrl = videoMessageBody.getThumbnailUrl();
            } else if ((message.getType() == ECMessage.Type.RICH_TEXT && message.getBody() instanceof ECPreviewMessageBody)) {
                ECPreviewMessageBody previewMessageBody = (ECPreviewMessageBody) message.getBody();
                fileUrl = previewMessageBody.getThumbnailFileUrl();
            } else {
                fileUrl = null;
            }
        } else {
            fileUrl = body.getRemoteUrl();
        }

        int fileType = !body.isCompress() ? 7 : message.getType().ordinal();
        return  MessageRequests.newFileRequest(fileUrl, UUID.randomUUID()
                .toString(), body.getLocalUrl(), fileType);
    }

    public static String queryTopContact() {
        Logger.debug(logTag, "query isTop by contact");
        return IMNativeInterface.getTopContact();
    }

	public static String getRedpacketToken() {
		return IMNativeInterface.getRedpacketToken();
	}
    
	/**
	 * Set through setInterceptor; ECCoreManager installs its EngineRegistry here.
	 */
	private IMInterceptor interceptor;
	
	private final static String logTag = Logger.tagOf(IMService.class);
	
	/**
	 * Serialises startVoiceRecording and stopRealTimeMessage, so a start and a stop on
	 * recordManager never interleave.
	 */
	final Object lock = new Object();
	private RecordManager recordManager;
	/**
	 * Returns false only when no RecordManager has been set; otherwise it stops the manager and
	 * returns true.
	 */
	private boolean stopRealTimeMessage() {
		synchronized (lock) {
			Logger.info(logTag, "[stopRealTimeMessage] prepare stop voice recoding.");
			if(recordManager == null) {
			    Logger.error(logTag, "[stopRealTimeMessage] ERROR: stop voice recoding error , "
			    		+ "RecordManager uninitialized.");
				return false;
			}
			recordManager.stop();
			Logger.info(logTag, "[stopRealTimeMessage] voice recoding stop.");
			return true;
		}
	}
	
	/**
	 * Created in the constructor, set to null by release, and recreated on demand by
	 * onIMServiceCallBack.
	 */
	private VersionFilter versionFilter;

    public final VersionFilter getVersionFilter() {
        return versionFilter;
    }
	
	public final void setVersion(final int version, final int historyVer) {
		Logger.debug(logTag, "[setVersion] version: " + version + " ,historyVer: " + historyVer);
		// After release this only logs, because the filter is null until a callback recreates it.
		if(versionFilter != null) {
			versionFilter.setVersion(version, historyVer);
		} else {
			Logger.debug(logTag, "[setVersion] error mVersionFilter null");
		}
	}

	public final void setRecordManager(final RecordManager recordManager) {
		this.recordManager = recordManager;
	}
	

	public final void setInterceptor(final IMInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	/**
	 * The disk-space check runs first, so low space throws ECRecordException even when no manager
	 * is set; a missing manager then returns false. The serial number reaches the manager as a
	 * string id.
	 */
	public final boolean startVoiceRecording(int msgSerial, String voiceFilePath) throws ECRecordException {
		
		synchronized (lock) {
			if(!StringUtils.hasEnoughDiskSpace()) {
			    Logger.error(logTag, "[startVoiceRecording] ERROR start voice recoding error: "
			    		+ "The SDCard not enough disk space available for the print file. "
			    		+ "Delete some files.");
				throw new ECRecordException(
						"The SDCard not enough disk space available for the print file. "
						+ "Delete some files.");
			}

			if (recordManager == null) {
                Logger.error(logTag, "[startVoiceRecording] start voice recoding error , "
						+ "RecordManager uninitialized.");
				return false;
			}
			recordManager.start(String.valueOf(msgSerial), voiceFilePath);
			Logger.debug(logTag, "[startVoiceRecording] current in process of voice recoding , msgId : "
					+ msgSerial + ".");
			return true;
		}
	}
	
	public final void resetVersionFilter() {
		// Does nothing after release until a callback creates a new filter.
		if(versionFilter != null) {
			versionFilter.reset();
		}
	}
	
	public final boolean stopVoiceRecording() {
		return stopRealTimeMessage();
	}

	/**
	 * ECCoreManager calls this in destroy; afterwards setVersion and resetVersionFilter do
	 * nothing, while a later native callback would create a new filter.
	 */
	public final void release() {
		if (versionFilter != null) {
			versionFilter.release();
			versionFilter = null;
		}

        this.versionFilter = null;
	}

}
