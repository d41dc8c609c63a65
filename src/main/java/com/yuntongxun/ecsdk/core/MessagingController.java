/*
 * Forwards chat requests from the app to a messaging service across an IPC binder, and checks each
 * request's arguments before sending it. Most request methods follow the same path. Bad input is
 * reported to the listener with an error code. Otherwise the remote service is called and its
 * reply is parsed into an ActionResult. An accepted result queues the listener with
 * ResultDispatcher, and any other outcome reports a failure code to the listener at once. One
 * shared instance holds the binder and a callback that the constructor registers. release
 * unregisters that callback and clears the instance. Person info requests go to SdkCore instead of
 * the binder.
 */
package com.yuntongxun.ecsdk.core;

import android.content.Context;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.Parameters;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.dispatch.ResultDispatcher;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.core.ipc.IMessagingCallback;
import com.yuntongxun.ecsdk.core.ipc.IMessagingService;
import com.yuntongxun.ecsdk.exception.ECRecordException;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

/**
 * The constructor is private, so the only way to get an instance is through getInstance.
 */
public class MessagingController implements ECChatManager {

    /** 日志输出标志 */
    static final String TAG = Logger.getTag(MessagingController.class);
    /**
     * 调用远端服务
     */
    private IMessagingService remoteService;

    /**
     * Set by the first getInstance call and cleared by release. While it is set, later getInstance
     * calls return it and ignore their arguments.
     */
    private static MessagingController instance = null;
    /** 通知服务端回调 */
    protected final IMessagingCallback callback;

    /**
     * Holds the listener passed to stopVoiceRecording while the service stops a recording. release
     * sets it back to null.
     */
    ECChatManager.OnStopVoiceRecordingListener stopVoiceListener;
    /**
     * Keeps the application context, so this long-lived instance holds no reference to the
     * caller's short-lived context.
     */
    private final Context context;
    private final SdkCore sdkCore;

    private MessagingController(Context context, IMessagingService remoteService, SdkCore sdkCore) {
        // Wraps this controller in the callback object that is registered with the service. The
        // same object is passed to unregisterCallback in release.
        this.callback = new IMCallbackDispatcher(this);
        this.context = context.getApplicationContext();
        this.sdkCore = sdkCore;
        try {
            // The binder is stored before registering. If registerCallback throws RemoteException,
            // the controller keeps the binder and later requests still go to it.
            this.remoteService = remoteService;
            this.remoteService.registerCallback(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "MessagingController init");
    }

    /**
     * Synchronized, so concurrent first calls build only one controller. After that, the context,
     * binder and sdkCore passed here are ignored until release clears the instance.
     */
    public static synchronized MessagingController getInstance(Context context,
                                                               IMessagingService binder, SdkCore sdkCore) {
        if(null == instance) {
            instance = new MessagingController(context, binder, sdkCore);
        }
        return instance;
    }

    /**
     * If unregistering succeeds, remoteService becomes null. Binder-backed requests then fall back
     * to code 170013 or a thrown ECRecordException, and the next getInstance builds a new
     * controller.
     */
    public final void release() {
        if(remoteService != null) {
            try {
                remoteService.unregisterCallback(callback);
                // Cleared only after unregisterCallback returns normally. On a RemoteException the
                // binder reference stays set.
                remoteService = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        stopVoiceListener = null;
        instance = null;
    }

    /** {@inheritDoc} */
    @Override
    public ECError cancelSendMessage(ECMessage msg) {
        // Starts from the error built for code 200 and overwrites errorCode only on a failure. A
        // successful cancel therefore returns this initial error unchanged.
        ECError error = StringUtils.toError(200);
        if(msg == null || StringUtils.isNullOrEmpty(msg.getMsgId())) {
            error.errorCode = 170002;
            error.errorMsg = "消息为空或者消息id为空";
            return error;
        }
        // Only outgoing messages can be cancelled. A received message is rejected with 170012.
        if(msg.getMsgStatus() == ECMessage.MessageStatus.RECEIVE) {
            error.errorCode = 170012;
            error.errorMsg = "取消不能是接收的消息";
            return error;
        }

        String msgId = msg.getMsgId();
        // The id must split on '|' into exactly two parts, and the second part is parsed as the
        // integer sent to the service. For example, "abc|12" cancels 12. "abc|12|x" gives 170012,
        // and so does "abc|", because String.split drops trailing empty parts.
        String[] split = msgId.split("\\|");
        if(split != null && split.length == 2) {
            if(remoteService != null) {
                try {
                    remoteService.cancelSendMessage( Integer.parseInt(split[1]));
                } catch (RemoteException e) {
                    error.errorCode = 170013;
                    Logger.e(TAG, e,
                            "get RemoteException on cancelSendMessage");
                }
            } else {
                error.errorCode = 170013;
            }
        } else {
            error.errorCode = 170012;
            error.errorMsg = "消息id格式错误";
        }
        return error;
    }

    /** {@inheritDoc} */
    @Override
    public void changeVoice(final Parameters parameters, ECChatManager.OnChangeVoiceListener listener) {
        // Null parameters report 170002 with null as the parameters argument. An empty input file
        // name reports 170011 and passes back the original parameters.
        if(parameters == null) {
            Logger.e(TAG, "change voice fail, Parameters null");
            if(isListenerValid(listener)) {
                listener.onChangeVoice(StringUtils.toError(170002), null);
            }
            return;
        }

        if(StringUtils.isNullOrEmpty(parameters.inFileName)) {
            Logger.e(TAG, "change voice fail, inFileName null");
            if(isListenerValid(listener)) {
                listener.onChangeVoice(StringUtils.toError(170011), parameters);
            }
            return;
        }

        // The listener gets 170013 when the service is null or throws. A rejected reply replaces
        // it with the reply's own code, and later methods use the same scheme.
        int result = 170013;
        if(remoteService != null) {
            try {
                // A successful reply does not call the listener here; ResultDispatcher delivers the
                // outcome later. Only a failure code, a RemoteException or a missing service falls
                // through to the immediate callback below.
                ActionResult actionResult = ActionResult.parse(remoteService.changeVoice(parameters));
                if(actionResult.isAccepted()) {
                    ResultDispatcher.enqueue(actionResult,
                            new ResultDispatcher.PendingCallback(parameters, listener));
                    return;
                }
                result = actionResult.getCode();
            } catch (RemoteException e) {
                Logger.e(TAG, e, "get RemoteException on changeVoice");
            }
        }
        if(isListenerValid(listener)) {
            listener.onChangeVoice(StringUtils.toError(result), parameters);
        }
    }

    /** {@inheritDoc} */
    @Override

    public void deleteMessage(final ECMessage delMessage, ECChatManager.OnDeleteMessageListener listener) {
        // Only the message id is sent to the service, so the message must carry a non-empty id.
        // The listener gets the original message back in every outcome.
        if(delMessage == null || StringUtils.isNullOrEmpty(delMessage.getMsgId())) {
			/* 参数错误 */
            Logger.e(TAG,"del message error , delMessage %s",delMessage);
            if(isListenerValid(listener)) {
                listener.onDeleteMessage(StringUtils.toError(170002), delMessage);
            }
            return;
        }
        int result = 170013;
        if(remoteService != null) {
            try {
                ActionResult actionResult = ActionResult.parse(remoteService.deleteMessage(delMessage.getMsgId()));
                if(actionResult.isAccepted()) {
                    ResultDispatcher.enqueue(actionResult,
                            new ResultDispatcher.PendingCallback(delMessage, listener));
                    return;
                }
                result = actionResult.getCode();
            } catch (RemoteException e) {
                Logger.e(TAG, e, "get RemoteException on deleteMessage");
            }
        }
        if(isListenerValid(listener)) {
            listener.onDeleteMessage(StringUtils.toError(result), delMessage);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void downloadMediaMessage(ECMessage message,
                                     ECChatManager.OnDownloadMessageListener listener) {
        // Passes false to fetch the full media file. downloadThumbnailMessage passes true to the
        // same helper.
        downloadMessage(false, message, listener);
    }

    /**
     * Sends the message without checking it here. It tests the listener for null directly, so a
     * null listener is skipped without the error log that isListenerValid writes.
     */
    private void downloadMessage(boolean isThumb, final ECMessage msg,
                                 OnDownloadMessageListener listener) {
        int result = 170013;
        if(remoteService != null) {
            try {
                ActionResult actionResult = ActionResult.parse(
                        remoteService.downloadMessage( isThumb, msg));
                if(actionResult.isAccepted()) {
                    ResultDispatcher.enqueue(actionResult,
                            new ResultDispatcher.PendingCallback(msg, listener));
                    return;
                }
                result = actionResult.getCode();
            } catch (RemoteException e) {
                Logger.e(TAG, e, "get RemoteException on downloadMessage");
            }
        }
        if(listener != null) {
            listener.onDownloadMessageComplete(StringUtils.toError(result), msg);
            Logger.d(TAG, "notify ui success");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void downloadThumbnailMessage(ECMessage message,
                                         ECChatManager.OnDownloadMessageListener listener) {
        downloadMessage(true, message, listener);
    }

    /** {@inheritDoc} */
    @Override
    public void getPersonInfo(ECChatManager.OnGetPersonInfoListener listener) {
        // Takes the user id from SdkCore's auth parameters. With no SdkCore it passes null, and
        // the other overload then reports 170000.
        getPersonInfo(sdkCore != null
                ? sdkCore.getAuthParameters().getUserId() : null, listener);
    }

    /** {@inheritDoc} */
    @Override
    public void getPersonInfo(String userId, ECChatManager.OnGetPersonInfoListener listener) {
        // The binder is not used here. SdkCore handles both the lookup and the listener callback.
        if(sdkCore != null) {
            sdkCore.getPersonInfo(userId, listener);
        } else if(listener != null){
            listener.onGetPersonInfoComplete(StringUtils.toError(170000), null);
            Logger.d(TAG, "notify ui success");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void getRedpacketToken(final ECChatManager.OnGetRedPacketTokenListener listener) {
        int result = 170013;
        if(remoteService != null) {
            try {
                ActionResult actionResult = ActionResult.parse(remoteService.getRedpacketToken());
                if(actionResult.isAccepted()) {
                    ResultDispatcher.enqueue(actionResult,
                            new ResultDispatcher.PendingCallback("", listener));
                    return;
                }
                result = actionResult.getCode();
            } catch (RemoteException e) {
                Logger.e(TAG, e, "get RemoteException on getRedpacketToken");
            }
        }
        if(listener != null) {
            listener.onGetRedPacketToken(StringUtils.toError(result), null);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void getSessionsOfTop(ECChatManager.OnGetSessionsOfTopListener listener) {
        int result = 170013;
        if(remoteService != null) {
            try {
                // Uses the same empty payload as getRedpacketToken. On any immediate failure the
                // listener's result argument is null.
                ActionResult actionResult = ActionResult.parse(remoteService.getSessionsOfTop());
                if(actionResult.isAccepted()) {
                    ResultDispatcher.enqueue(actionResult,
                            new ResultDispatcher.PendingCallback("", listener));
                    return;
                }
                result = actionResult.getCode();
            } catch (RemoteException e) {
                Logger.e(TAG, e, "get RemoteException on getSessionsOfTop");
            }
        }
        if(listener != null) {
            listener.onGetSessionsOfTopResult(StringUtils.toError(result), null);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void queryMessageReadStatus(final ECMessage msg,
                                       ECChatManager.OnQueryMessageReadStatusListener listener) {
        // The sender sent to the service is the empty string in both query branches below.
        String sender = "";

        if(msg == null || StringUtils.isNullOrEmpty(msg.getMsgId())) {
            Logger.e(TAG, "queryMessageReadStatus failed found message is null");
            if(isListenerValid(listener)) {
                listener.onQueryMessageReadStatusResult(
                        StringUtils.toError(170002), null, null);
            }
            return;
        }

        String sessionId = msg.getSessionId();
        // A session counts as a group when its id starts with 'G' in either case. For example,
        // "g100" passes, while "100" fails with 170012.
        boolean isGroup = !StringUtils.isNullOrEmpty(sessionId)
                && sessionId != null && sessionId.toUpperCase().startsWith("G");
        if(!isGroup) {
            Logger.e(TAG, "queryMessageReadStatus failed because only support group");
            if(isListenerValid(listener)) {
                listener.onQueryMessageReadStatusResult(StringUtils
                        .toError(170012), null, null);
            }
            return;
        }
        // Read status is queried only for messages in SUCCESS status. Any other status gives
        // 170012.
        if(msg.getMsgStatus() != ECMessage.MessageStatus.SUCCESS) {
            Logger.e(TAG, "message state is not sendsuccess");
            if(isListenerValid(listener)) {
                listener.onQueryMessageReadStatusResult(StringUtils
                        .toError(170012), null, null);
            }
            return;
        }
        String msgId = msg.getMsgId();
        String[] split = msgId.split("\\|");
        // The two branches pass arguments in different orders. A prefix under 20 characters sends
        // ("", second part), so "abcde|7" sends ("", "7"). A longer prefix sends (full id, "").
        if(split.length == 2) {
            String mMessageId = split[1];
            int result = 170013;
            // 短前缀按消息序号查询，否则按完整消息id查询
            if(split[0].length() < 20) {
                if(remoteService != null) {
                    try {
                        ActionResult actionResult = ActionResult.parse(remoteService.queryMessageReadStatus(sender, mMessageId));
                        if(actionResult.isAccepted()) {
                            ResultDispatcher.enqueue(actionResult,
                                    new ResultDispatcher.PendingCallback(msg, listener));
                            return;
                        }
                        result = actionResult.getCode();
                    } catch (RemoteException e) {
                        Logger.e(TAG, e,
                                "get RemoteException on queryMessageReadStatus");
                    }
                }
            } else {
                if(remoteService != null) {
                    try {
                        ActionResult actionResult = ActionResult.parse(remoteService.queryMessageReadStatus( msg.getMsgId(), sender));
                        if(actionResult.isAccepted()) {
                            ResultDispatcher.enqueue(actionResult,
                                    new ResultDispatcher.PendingCallback(msg, listener));
                            return;
                        }
                        result = actionResult.getCode();
                    } catch (RemoteException e) {
                        Logger.e(TAG, e,
                                "get RemoteException on queryMessageReadStatus");
                    }
                }
            }
            // Reached when the service is null, throws, or rejects the request in either branch.
            if(isListenerValid(listener)) {
                listener.onQueryMessageReadStatusResult(StringUtils.toError(result), null, null);
            }
        } else {
            // An id that does not split into exactly two parts gives 170012.
            Logger.e(TAG, "messageid is wrong");
            if(isListenerValid(listener)) {
                listener.onQueryMessageReadStatusResult(StringUtils
                        .toError(170012), null, null);
            }
            return;
        }

    }

    /** {@inheritDoc} */
    @Override
    public void readMessage(ECMessage message, ECChatManager.OnReadMessageListener listener) {
        if(message == null || StringUtils.isNullOrEmpty(message.getMsgId())) {
            Logger.e(TAG, "readMessage fail, Parameters null");
            if(isListenerValid(listener)) {
                listener.onReadMessageResult(StringUtils.toError(170002),
                        message);
            }
            return;
        }
        // Only messages in SUCCESS status can be marked read. The id is then split as in
        // cancelSendMessage, and only its second part is sent.
        if(message.getMsgStatus() != ECMessage.MessageStatus.SUCCESS) {
            Logger.e(TAG, "readMessage fail, message status is not send success");
            if(isListenerValid(listener)) {
                listener.onReadMessageResult(StringUtils.toError(170012),
                        message);
            }
            return;
        }

        String msgId = message.getMsgId();
        String[] msgIdArray = msgId.split("\\|");
        if(msgIdArray != null && msgIdArray.length == 2) {
            String mMessageId = msgIdArray[1];
            int result = 170013;
            if(remoteService != null) {
                try {
                    // The notify type is sent as the READ ordinal plus one, with an empty string
                    // as the second argument. revokeMessage sends the REVOKE ordinal as it is.
                    ActionResult actionResult = ActionResult.parse(remoteService.readMessage(mMessageId, "", ECMessageNotify.NotifyType.READ.ordinal() + 1));
                    if(actionResult.isAccepted()) {
                        ResultDispatcher.enqueue(actionResult,
                                new ResultDispatcher.PendingCallback(message, listener));
                        return;
                    }
                    result = actionResult.getCode();
                } catch (RemoteException e) {
                    Logger.e(TAG, e, "get RemoteException on readMessage");

                }
            }
            if(isListenerValid(listener)) {
                listener.onReadMessageResult(StringUtils.toError(result), message);
            }
        } else {
            Logger.e(TAG, "messageid is wrong");
            if(isListenerValid(listener)) {
                listener.onReadMessageResult(StringUtils.toError(170012),
                        message);
            }
        }
    }

    /**
     * Returns false and logs an error for a null listener. The methods that call it use it to skip
     * the callback, so a missing listener is only logged.
     */
    private static boolean isListenerValid(NotifyListener listener){
        if (listener == null) {
            Logger.e(TAG, "notify ui error , listener null");
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void revokeMessage(ECMessage revokeMessage, ECChatManager.OnRevokeMessageListener listener) {
        if(revokeMessage == null || StringUtils.isNullOrEmpty(revokeMessage.getMsgId())) {
            Logger.e(TAG,"revoke message error , revokeMessage %s",revokeMessage);
            if(isListenerValid(listener)) {
                listener.onRevokeMessage(StringUtils.toError(170002),
                        revokeMessage);
            }
            return;
        }

        // As in readMessage, only messages in SUCCESS status can be revoked. Here the full,
        // unsplit id goes to the service.
        if(revokeMessage.getMsgStatus() != ECMessage.MessageStatus.SUCCESS) {
            Logger.e(TAG,"revoke message error , revokeMessage %s",revokeMessage);
            if(isListenerValid(listener)) {
                listener.onRevokeMessage(StringUtils.toError(170012),
                        revokeMessage);
            }
            return;
        }

        int result = 170013;
        if(remoteService != null) {
            try {
                ActionResult actionResult = ActionResult.parse(remoteService.revokeMessage(revokeMessage.getMsgId(), ECMessageNotify.NotifyType.REVOKE.ordinal()));
                if(actionResult.isAccepted()) {
                    ResultDispatcher.enqueue(actionResult,
                            new ResultDispatcher.PendingCallback(revokeMessage, listener));
                    return;
                }
                result = actionResult.getCode();
            } catch (RemoteException e) {
                Logger.e(TAG, e, "get RemoteException on revokeMessage");
            }
        }
        if(isListenerValid(listener)) {
            listener.onRevokeMessage(StringUtils.toError(result), revokeMessage);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String sendMessage(ECMessage mESMessage, ECChatManager.OnSendMessageListener listener) {
        // Bad input throws IllegalArgumentException instead of being reported through the
        // listener, so callers must guard against it.
        if(mESMessage == null || mESMessage.getTo() == null) {
            Logger.e(TAG, "[sendMessage]send ECMessage is " + mESMessage);
            throw new IllegalArgumentException("ECMessage is null or msg receiver null");
        }
        int result = 170013;
        if(remoteService != null) {
            try {
                ActionResult actionResult = ActionResult.parse(remoteService.sendMessage(mESMessage));
                if(actionResult.isAccepted()) {
                    ResultDispatcher.enqueue(actionResult,
                            new ResultDispatcher.PendingCallback(mESMessage, listener));
                    // On acceptance the id is returned at once. The send outcome reaches the
                    // listener later through ResultDispatcher.
                    return mESMessage.getMsgId();
                }
                result = actionResult.getCode();
            } catch (RemoteException e) {
                Logger.e(TAG, e, "get RemoteException on sendMessage");
            }
        }
        // The status is set to FAILED before the listener runs, so the callback sees the final
        // state. The id is still returned to the caller.
        mESMessage.setMsgStatus(ECMessage.MessageStatus.FAILED);
        //notifyUI
        if(listener != null) {
            listener.onSendMessageComplete(StringUtils.toError(result), mESMessage);
        }

        return mESMessage.getMsgId();
    }

    /** {@inheritDoc} */
    @Override
    public void setPersonInfo(PersonInfo info, ECChatManager.OnSetPersonInfoListener listener) {
        // Delegates to SdkCore. Without it, the listener gets 170000 and 0 as the second argument.
        if(sdkCore != null) {
            sdkCore.setPersonInfo(info, listener);
        } else if(listener != null) {
            listener.onSetPersonInfoComplete(StringUtils.toError(170000), 0);
            Logger.d(TAG, "notify ui success");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setPersonInfo(String strKey, PersonInfo.Sex sex, String value, ECChatManager.OnSetPersonInfoListener listener) {
        // 参数未使用，提交空的 PersonInfo
        setPersonInfo(new PersonInfo(), listener);
    }

    /** {@inheritDoc} */
    @Override
    public void setSessionToTop(final String sessionId, boolean top, final ECChatManager.OnSetContactToTopListener listener) {
        // A null or empty session id gives 170002 and echoes the id back. Otherwise the top flag
        // is forwarded unchanged and the session id is the queued payload.
        if(StringUtils.isNullOrEmpty(sessionId)) {
            Logger.e(TAG, "setContactToTop found contact = " + sessionId);
            if(listener != null) {
                listener.onSetContactResult(StringUtils.toError(170002),
                        sessionId);
            }
            return;
        }
        int result = 170013;
        if(remoteService != null) {
            try {
                ActionResult actionResult = ActionResult.parse(remoteService.setSessionToTop(sessionId, top));
                if(actionResult.isAccepted()) {
                    ResultDispatcher.enqueue(actionResult,
                            new ResultDispatcher.PendingCallback(sessionId, listener));
                    return;
                }
                result = actionResult.getCode();
            } catch (RemoteException e) {
                Logger.e(TAG, e, "get RemoteException on setSessionToTop");
            }
        }
        if(listener != null) {
            listener.onSetContactResult(StringUtils.toError(result), sessionId);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void startVoiceRecording(final ECMessage message, OnRecordTimeoutListener listener)
            throws ECRecordException {
        // Checks that the message is a voice message whose body is an ECVoiceMessageBody, then
        // records through the body overload. Either failed check throws ECRecordException.
        if(null == message || message.getType() != ECMessage.Type.VOICE) {
            throw new ECRecordException("start voice recording error ,msgType not voice or null");
        }
        if(!(message.getBody() instanceof ECVoiceMessageBody)) {
            Logger.e(TAG, "[startVoiceRecording] ERROR : The ECMessage's body not ECVoiceMessageBody .");
            throw new ECRecordException("ERROR :The ECMessage's body not ECVoiceMessageBody.");
        }
        startVoiceRecording((ECVoiceMessageBody) message.getBody(), listener);
    }

    /** {@inheritDoc} */
    @Override
    public void startVoiceRecording(final ECVoiceMessageBody mVoice, OnRecordTimeoutListener listener)
            throws ECRecordException {
        // Every failure in this method is thrown as ECRecordException and never sent to the
        // listener. The listener is used only when the service accepts the start.
        if(null == mVoice || StringUtils.isNullOrEmpty(mVoice.getLocalUrl())) {
            throw new ECRecordException("start voice recording error ,filePath null");
        }
        if(remoteService != null) {
            try {
                // A recording already in progress aborts the start. This ECRecordException is not
                // a RemoteException, so it escapes the try block and reaches the caller.
                if(remoteService.isRecording()) {
                    throw new ECRecordException("start voice recording error , isRecording now");
                }
                ActionResult actionResult = ActionResult.parse(
                        remoteService.startVoiceRecording(mVoice.getLocalUrl()));
                if(actionResult.isAccepted()) {
                    ResultDispatcher.enqueue(actionResult,
                            new ResultDispatcher.PendingCallback(mVoice, listener));
                    return;
                }
            } catch (RemoteException e) {
                Logger.e(TAG, e, "get RemoteException on startVoiceRecording");
            }
        }
        // Reached when the service is null, the reply is not accepted, or a RemoteException was
        // caught.
        throw new ECRecordException("start voice recording error");
    }

    /**
     * 停止录音
     */
    @Override
    public void stopVoiceRecording(
            ECChatManager.OnStopVoiceRecordingListener listener) {
        if(remoteService != null) {
            try {
                // While a recording runs, the listener is stored in stopVoiceListener instead of
                // being called, and the stop request goes to the service.
                if(remoteService.isRecording()) {
                    stopVoiceListener = listener;
                    remoteService.stopVoiceRecording();
                    return;
                }
            } catch (RemoteException e) {
                Logger.e(TAG, e, "get RemoteException on stopVoiceRecording");
            }
        }
        // Completion is reported at once when nothing is recording, the service is missing, or
        // isRecording throws. The notice is posted through ECHandlerHelper.postRunnOnUI rather
        // than called on this thread.
        if(listener != null) {
            ECHandlerHelper.postRunnOnUI(new StopRecordingNotifier(this,listener));
        }
    }


}
