/*
 * Holds one pushed chat message as a flat set of public fields and turns it into an ECMessage for
 * the rest of the SDK. parseJson fills the fields from a JSON string. Content, domain and extOpts
 * arrive Base64-encoded and are stored decoded. toECMessage then reads these fields, together with
 * the current session's user id, account prefix and file server URL, to build a typed body and to
 * set direction and session id. parseJson has to run before toECMessage, because toECMessage only
 * reads what parseJson has stored.
 */
package com.yuntongxun.ecsdk.core;

import android.util.Base64;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.setup.SessionInfo;
import com.yuntongxun.ecsdk.core.setup.SetupFlags;
import com.yuntongxun.ecsdk.core.util.HashUtils;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.im.ECCallMessageBody;
import com.yuntongxun.ecsdk.im.ECCmdMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECUserStateMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.friend.ECFriendMessageBody;
import com.yuntongxun.ecsdk.im.friend.ECFriendMessageBody.FriendNoticeType;
import com.yuntongxun.ecsdk.im.friend.FriendInner;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushMessageInner {
    /**
     * Built in parseJson as "<dateCreated>|<server msgId>", so the same server id arriving with a
     * different creation time gives a different key.
     */
    public String msgId;
    /**
     * Raw numeric type code from the JSON; toMessageType maps it to ECMessage.Type, and
     * toECMessage chooses the body class from it.
     */
    public int msgType;
    /**
     * Base64-decoded text. Its meaning depends on the type: plain text, command text, location
     * data for the location parser, or call/state text.
     */
    public String msgContent;
    public String sender;
    public String senderNick;
    public long dateCreated;
    public String receiver;
    public String fileName;
    public String fileUrl;
    public long fileSize;
    public String picData;
    /**
     * Copied from the JSON as given; nothing in this class reads it back.
     */
    public String msgCrc;
    /**
     * Base64-decoded JSON of per-type options, such as apsalert, isat, sizeH/sizeW, isHD,
     * originFileLen, title/desc/url/imgPath and the command flags.
     */
    public String extOpts;
    /**
     * Base64-decoded text. It is passed on as the message's user data, and for call and friend
     * messages it is also parsed as JSON.
     */
    public String domain;
    /**
     * Read from the "mcmEvent" key; toECMessage does not use it.
     */
    public int event;
    /**
     * Exact input string last given to parseJson, kept even though every other field is parsed out
     * of it.
     */
    public String rawJson;
    public int version;

    /**
     * Maps the server codes to SDK types. Codes 1 and 11 both give TXT, and 6 and 7 both give
     * FILE. Any code not listed, including the default 0 when no msgType key was present, gives
     * NONE.
     */
    public final ECMessage.Type toMessageType() {
        switch (msgType) {
        case 1:
            return ECMessage.Type.TXT;
        case 2:
            return ECMessage.Type.VOICE;
        case 3:
            return ECMessage.Type.VIDEO;
        case 4:
            return ECMessage.Type.IMAGE;
        case 5:
            return ECMessage.Type.LOCATION;
        case 8:
            return ECMessage.Type.RICH_TEXT;
        case 10:
            return ECMessage.Type.CALL;
        case 6:
        case 7:
            return ECMessage.Type.FILE;
        case 11:
            return ECMessage.Type.TXT;
        case 12:
            return ECMessage.Type.STATE;
        case 26:
            return ECMessage.Type.CMD;
        case 100:
            return ECMessage.Type.FRIEND;
        }
        return ECMessage.Type.NONE;
    }
    
    /**
     * Fills fields only for keys present in the JSON, so a field with no key keeps its current
     * value. An empty or null string returns before rawJson is touched. Malformed JSON, or a key
     * whose value has the wrong type for getInt, throws JSONException to the caller.
     */
    public final void parseJson(String json) throws JSONException {
        
        if (StringUtils.isEmpty(json)) {
            return;
        }
        
        rawJson = json;
        
        JSONObject obj = new JSONObject(json);
        
        // Parsed first because the msgId built below depends on it. An unparsable value falls back
        // to the current time, and a parsed value of zero or less is also replaced by the current
        // time.
        if (obj.has("msgDateCreated")) {
            dateCreated = StringUtils.parseLong(obj.getString("msgDateCreated"), StringUtils.currentTime());
            
            if (dateCreated <= 0) {
                dateCreated = StringUtils.currentTime();
            }
        }
        
        if (obj.has("version")) {
            version = obj.getInt("version");
        }
        
        if (obj.has("msgType")) {
            msgType = obj.getInt("msgType");
        }
        // Runs after dateCreated and version are read, so both are final here. Example:
        // msgDateCreated "1700" and msgId "abc" give "1700|abc". Without a msgId key, the id is a
        // digest of the version number's text joined to that version.
        msgId = obj.has("msgId") ? dateCreated + "|" + obj.getString("msgId") : 
                HashUtils.digest(String.valueOf(version).getBytes()) + "|" + version ;
        if (obj.has("msgContent")) {
            msgContent = decodeBase64(obj.getString("msgContent"));
        }
        
        if (obj.has("msgSender")) {
            sender = obj.getString("msgSender");
        }
        
        if (obj.has("msgSenderNick")) {
            senderNick = obj.getString("msgSenderNick");
        }
        
        // The raw receiver is passed through StringUtils.formatAccount together with the session's
        // current user id, and the result is stored.
        if (obj.has("msgReceiver")) {
            receiver = obj.getString("msgReceiver");
            String current = SessionInfo.getUserId();
            receiver = StringUtils.formatAccount(receiver, current);
        }
        
        if (obj.has("msgFileName")) {
            fileName = obj.getString("msgFileName");
        }
        
        if (obj.has("msgFileUrl")) {
            fileUrl = obj.getString("msgFileUrl");
        }
        
        // An unparsable size becomes 0 rather than failing the parse.
        if (obj.has("msgFileSize")) {
            fileSize = StringUtils.parseLong(obj.getString("msgFileSize"), 0L);
        }
        
        if (obj.has("msgPicData")) {
            picData = obj.getString("msgPicData");
        }
        
        if (obj.has("msgDomain")) {
            domain = decodeBase64(obj.getString("msgDomain"));
        }
        // Placed after the msgFileName and msgFileUrl keys are read, so a name derived from the
        // URL is used only when no explicit name was given.
        if (StringUtils.isEmpty(fileName) && !StringUtils.isEmpty(fileUrl)) {
            fileName = StringUtils.getFileName(fileUrl);
        }
        if (obj.has("msgCrc")) {
            msgCrc = obj.getString("msgCrc");
        }
        if (obj.has("mcmEvent")) {
            event = obj.getInt("mcmEvent");
        }
        if (obj.has("extOpts")) {
            extOpts = decodeBase64(obj.getString("extOpts"));
        }
    }

    /**
     * Returns null for a null or empty input. Otherwise it decodes with Base64.DEFAULT and builds
     * the string with the platform default charset. Invalid Base64 lets Base64.decode throw
     * IllegalArgumentException out of parseJson.
     */
    private static String decodeBase64(String content) {
        String result = null;
        if (!StringUtils.isEmpty(content)) {
            byte[] data = Base64.decode(content.getBytes(), Base64.DEFAULT);
            result = new String(data);
        }
        return result;
    }

    /**
     * Builds the ECMessage in three steps: type, then a body chosen by msgType, then sender,
     * receiver, time, direction, id, session and user data. It uses only fields already set by
     * parseJson plus session state from SessionInfo.
     */
    public final ECMessage toECMessage() {
        ECMessage message = ECMessage.createECMessage(ECMessage.Type.TXT);
        
        // The real type must be set before body selection, because the media check below reads
        // message.getType().
        message.setType(toMessageType());
        // The alert text is taken from extOpts for every message type. Invalid JSON only logs at
        // debug level and body building continues.
        if (!StringUtils.isEmpty(extOpts)) {
            try {
                JSONObject obj = new JSONObject(extOpts);
                String apsaler = null;
                if (obj.has("apsalert")) {
                    apsaler = obj.getString("apsalert");
                    message.setApsAlert(apsaler);
                }
            } catch (JSONException e) {
                Logger.debug("ECPushMsgInner", "can not found apsalert key");
            }
            

        }
        
        // Codes 1 and 11 both build a text body. The optional isat flag marks the message as an
        // @-mention only when it equals 1.
        if (this.msgType == 1 || this.msgType == 11) {
            ECTextMessageBody body = new ECTextMessageBody(msgContent);
            message.setBody(body);
            if (!StringUtils.isEmpty(extOpts)) {
                try {
                    JSONObject obj = new JSONObject(extOpts);
                    if (obj.has("isat")) {
                        body.setIsAt(obj.getInt("isat") == 1);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        } else if (this.msgType == 26) {
            // Each command flag becomes true only when its value is 1. Flags that are missing keep
            // the body's defaults. A JSONException stops reading the remaining flags but keeps
            // those already set.
            ECCmdMessageBody body = new ECCmdMessageBody(msgContent);
            // 解析扩展字段
            if (!StringUtils.isEmpty(extOpts)) {
                try {
                    JSONObject obj = new JSONObject(extOpts);
                    if (obj.has("isSave")) {
                        body.setIsSave(obj.getInt("isSave") == 1);
                    }
                    if (obj.has("isHint")) {
                        body.setIsHint(obj.getInt("isHint") == 1);
                    }
                    if (obj.has("isSyncMsg")) {
                        body.setIsSyncMsg(obj.getInt("isSyncMsg") == 1);
                    }
                    
                    if (obj.has("isOfflinePush")) {
                        // The integer isOfflinePush value is turned into a rule by the body's own
                        // parserRule before it is stored.
                        body.setOffLineRule(body.parserRule(obj.getInt("isOfflinePush")));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            message.setBody(body);
        } else if (this.msgType == 100) {
            // The friend body is filled from the decoded domain JSON. If domain is empty, the body
            // is attached with no inner data.
            ECFriendMessageBody body = new ECFriendMessageBody();
            setInnerForFriendMsg(body);
            message.setBody(body);
        } else if (this.msgType == 5) {
            message.setBody(MessageConverter.parseLocation(msgContent));
        } else if (this.msgType == 12) {
            message.setBody(new ECUserStateMessageBody(msgContent));
        } else if (this.msgType == 10) {
        	ECCallMessageBody body = new ECCallMessageBody(msgContent);
        	// Call type is read from domain only when the setup flag allows it; otherwise the body
        	// keeps its default call type.
        	if(SetupFlags.isCallTypeSupported()){
        		body.setCallType(parseCallType(domain));
        	}
            message.setBody(body);
        } else if (MessageConverter.isMediaType(message.getType())) {
            String remoteAddr = StringUtils.normalizeUrl(fileUrl);
            // A non-empty address that does not start with "http" is treated as relative and
            // prefixed with the session's file server URL.
            if (!StringUtils.isEmpty(remoteAddr) && !remoteAddr.startsWith("http")) {
                remoteAddr = SessionInfo.getFileServerUrl() + remoteAddr;
            }
            // Only code 7 turns compression off; every other media code keeps it on.
            boolean isCompress = (this.msgType != 7);
            ECFileMessageBody body = new ECFileMessageBody();
            body.setIsCompress(isCompress);
            if (this.msgType == 4) {
                ECImageMessageBody imgBody = new ECImageMessageBody();
                if (!StringUtils.isEmpty(extOpts)) {
                    try {
                        JSONObject obj = new JSONObject(extOpts);
                        if (obj.has("sizeH")) {
                            String sizeH = obj.getString("sizeH");
                            // A decimal size keeps only its integer part: "120.5" splits into
                            // ["120","5"] and gives height 120. A value such as "1.2.3" splits
                            // into three parts and leaves the height unset. A non-numeric value
                            // throws NumberFormatException, which is caught below and skips the
                            // later keys.
                            if (sizeH != null && sizeH.contains(".")) {
                                String[] sizeArray = sizeH.split("\\.");
                                if (sizeArray != null && sizeArray.length == 2) {
                                    imgBody.setHeight(Integer.parseInt(sizeArray[0]));
                                }
                            } else {
                                imgBody.setHeight(Integer.parseInt(sizeH));
                            }
                            
                        }
                        if (obj.has("sizeW")) {
                            String sizeW = obj.getString("sizeW");
                            if (sizeW != null && sizeW.contains(".")) {
                                String[] sizeArray = sizeW.split("\\.");
                                if (sizeArray != null && sizeArray.length == 2) {
                                    imgBody.setWidth(Integer.parseInt(sizeArray[0]));
                                }
                            } else {
                                imgBody.setWidth(Integer.parseInt(sizeW));
                            }
                        }
                        // isHD is parsed as an integer from its string form, and any value above 0
                        // marks the image as high definition.
                        if (obj.has("isHD")) {
                            int ishd = Integer.parseInt(obj.getString("isHD"));
                            imgBody.setIsHPicture(ishd > 0);
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // The "_thum" suffix is 5 characters long. For "abc_thum" the full address is kept
                // as the thumbnail URL and "abc" becomes the address used from here on.
                if (!StringUtils.isEmpty(remoteAddr) && remoteAddr.endsWith("_thum")) {
                    imgBody.setThumbnailFileUrl(remoteAddr);
                    remoteAddr = remoteAddr.substring(0, remoteAddr.length() - 5); // 截取真实的媒体附件ID
                }
                
                if (imgBody.isHPicture()) {
                    imgBody.sethDImageURL(remoteAddr);
                    imgBody.setRemoteUrl(imgBody.gethDImageURL() + "_sd");
                }
                body = imgBody;
            } else if (this.msgType == 6) {
                // For code 6 the original file length is taken from extOpts. A missing or
                // non-numeric value leaves it unset.
                if (!StringUtils.isEmpty(extOpts)) {
                    try {
                        JSONObject obj = new JSONObject(extOpts);
                        if (obj.has("originFileLen")) {
                            body.setOriginFileLength(Long.parseLong(obj.getString("originFileLen")));
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else if (this.msgType == 8) {
                ECPreviewMessageBody previewBody = new ECPreviewMessageBody();
                if (!StringUtils.isEmpty(extOpts)) {
                    try {
                        JSONObject obj = new JSONObject(extOpts);
                        // title, desc, url and imgPath are read with getString, so a missing key
                        // throws. The catch then skips every later step, including the thumbnail
                        // trim and the imgPath override.
                        previewBody.setTitle(obj.getString("title"));
                        previewBody.setDescContent(obj.getString("desc"));
                        previewBody.setUrl(obj.getString("url"));

                        if (!StringUtils.isEmpty(remoteAddr) && remoteAddr.endsWith("_thum")) {
                            previewBody.setThumbnailFileUrl(remoteAddr);
                            // 截取真实的媒体附件ID
                            remoteAddr = remoteAddr.substring(0,
                                    remoteAddr.length() - 5);
                        }
                        // imgPath replaces the address when no address exists, or when imgPath is
                        // an absolute http(s) URL; otherwise the file URL is kept.
                        String remotePath = obj.getString("imgPath");
                        if (!StringUtils.isEmpty(remoteAddr)) {
                            if (!StringUtils.isEmpty(remotePath) && remotePath.startsWith("http")) {
                                remoteAddr = remotePath;
                            } 
                        } else {
                            remoteAddr = remotePath;
                        }

                    } catch (JSONException e) {
                        Logger.error("ECPushMsgInner", e, "get JSONException on parse ECPreviewMessageBody");
                    }
                }
                body = previewBody;
            } else if (this.msgType == 2){
                body = new ECVoiceMessageBody(remoteAddr);
            } else if (this.msgType == 3){
                ECVideoMessageBody videoBody = new ECVideoMessageBody();
                if (!StringUtils.isEmpty(extOpts)) {
                    try {
                        JSONObject obj = new JSONObject(extOpts);
                        if (obj.has("sizeH")) {
                            // Sizes are read as doubles and truncated, so 240.9 becomes 240.
                            videoBody.setHeight((int) obj.getDouble("sizeH"));
                        }
                        if (obj.has("sizeW")) {
                            videoBody.setWidth((int) obj.getDouble("sizeW"));
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A "_thum" address is split the same way as for images. Any other address is
                // treated as the full file, and its thumbnail URL is formed by adding "_thum".
                if (!StringUtils.isEmpty(remoteAddr) && remoteAddr.endsWith("_thum")) {
                    videoBody.setThumbnailUrl(remoteAddr);
                    remoteAddr = remoteAddr.substring(0, remoteAddr.length() - 5); // 截取真实的媒体附件ID
                } else {
                    videoBody.setThumbnailUrl(remoteAddr + "_thum");
                }
                body = videoBody;
            }
            
            // These setters run on whichever body the branches above selected, so the address
            // after any trimming or replacement is the one stored.
            body.setRemoteUrl(remoteAddr);
            body.setLength(fileSize);
            body.setFileName(fileName);
            body.setDownloaded(false);
            
            String ext = StringUtils.getFileExt(fileName);
            
            // Removes a "_thum" marker that may remain in the extension taken from the file name,
            // so a name like "a.jpg_thum" gives "jpg".
            if (!StringUtils.isEmpty(ext) && ext.endsWith("_thum")) {
                ext = ext.replace("_thum", "");
            }
            
            body.setFileExt(ext);
            message.setBody(body);
        } else {
            // Unknown codes become a text message holding a fixed notice string, so callers never
            // receive a message without a body.
            message.setType(ECMessage.Type.TXT);
            message.setBody(new ECTextMessageBody("不支持消息类型，请升级版本"));
        }
        message.setFrom(sender);
        message.setNickName(senderNick);
        message.setTo(receiver);
        // dateCreated is 0 when no msgDateCreated key was parsed. In that case the current time is
        // used.
        message.setMsgTime(this.dateCreated > 0 ? dateCreated : StringUtils.currentTime());
        message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
        
        // The message counts as sent by this device when the sender is the current user, either as
        // the bare id or as "<accountPrefix>#<id>", and the sender is not also the receiver. A
        // message to oneself therefore counts as received.
        if (!StringUtils.isEmpty(sender) && 
                (SessionInfo.getUserId().equals(sender) || 
                        (SessionInfo.getAccountPrefix() + "#" + SessionInfo.getUserId()).equals(sender))
                && !sender.equals(receiver)) {
            message.setDirection(ECMessage.Direction.SEND);
        } else {
            message.setDirection(ECMessage.Direction.RECEIVE);
        }
        
        message.setMsgId(msgId);
        // Receivers starting with "G" are groups
        boolean isGroup = receiver != null && receiver.toUpperCase().startsWith("G");
        // Groups use the receiver as session. For one-to-one messages the session is the other
        // party: the receiver when the sender is the current user in either form, otherwise the
        // sender.
        String sessionId = isGroup ? receiver : 
            (SessionInfo.getUserId().equals(sender)
                    || (SessionInfo.getAccountPrefix() + "#" + SessionInfo.getUserId()).equals(sender)) ? receiver : sender;
        message.setSessionId(sessionId);
        message.setVersion(this.version);
        message.setUserData(this.domain);
        return  message;
    }

    /**
     * Any callType of 1 gives VIDEO. A value of 0, any other value, an empty domain, a missing key
     * or invalid JSON all give VOICE.
     */
    private static ECCallMessageBody.CallType parseCallType(String domain) {
		if(!StringUtils.isEmpty(domain)){
			try {
				JSONObject obj = new JSONObject(domain);
				if(obj.has("callType")){
					int type = obj.getInt("callType");
					return type == 0 ? ECCallMessageBody.CallType.VOICE : type == 1 ? ECCallMessageBody.CallType.VIDEO
							: ECCallMessageBody.CallType.VOICE;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ECCallMessageBody.CallType.VOICE;
	}

	/**
	 * Copies known keys from the domain JSON into a FriendInner. The finally block attaches the
	 * inner even after a JSONException, so fields parsed before the error are kept.
	 */
	private void setInnerForFriendMsg(ECFriendMessageBody body) {
        if (StringUtils.isEmpty(domain)) {
            return;
        }
        FriendInner inner = new FriendInner();
        try {
            JSONObject obj = new JSONObject(domain);
            if (obj.has("avatar")) {
                inner.setAvatar(obj.getString("avatar"));
            }
            if (obj.has("dealState")) {
                inner.setDealState(obj.getString("dealState"));
            }
            if (obj.has("friendAcc")) {
                inner.setFriendAcc(obj.getString("friendAcc"));
            }
            if (obj.has("source")) {
                inner.setSource(obj.getString("source"));
            }
            if (obj.has("msg")) {
                inner.setMsg(obj.getString("msg"));
            }
            // subType values "0" to "4" map to the five notice types, and any other string maps to
            // NONE.
            if (obj.has("subType")) {
                String type = obj.getString("subType");
                FriendNoticeType ntype = FriendNoticeType.NONE;
                if ("0".equals(type)) {
                    ntype = FriendNoticeType.ADD_FRIEND;
                } else if ("1".equals(type)) {
                    ntype = FriendNoticeType.IS_FRIENDLY;
                } else if ("2".equals(type)) {
                    ntype = FriendNoticeType.AGREE_ADD_FRIEND;
                } else if ("3".equals(type)) {
                    ntype = FriendNoticeType.REFUSE_ADD_FRIEND;
                } else if ("4".equals(type)) {
                    ntype = FriendNoticeType.DELETE_FRIEND;
                }
                inner.setSubType(ntype);
            }
        } catch (JSONException e) {
            Logger.error("ECPushMsgInner", "setInnerForFriendMsg found error");
        } finally {
            body.setInner(inner);
        }
    }
}
