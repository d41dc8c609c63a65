/*
 * Receives messaging results from the IPC callback interface, each tagged with a serial number,
 * and turns them into listener calls posted to the UI thread. Each handler takes the pending
 * request from ResultDispatcher, checks that its listener has the expected type, and casts both
 * the listener and any saved payload. It then wraps them in a small Runnable task that calls the
 * listener when run. A missing entry or a listener of the wrong type is logged, and that result is
 * dropped. Recording completion works differently: it goes to the stopVoiceListener held on the
 * MessagingController, not to the pending entry's listener.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.Parameters;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.dispatch.ResultDispatcher;
import com.yuntongxun.ecsdk.core.util.JsonUtils;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.core.ipc.IMessagingCallback;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将IM回调结果分发到UI线程的监听器
 */
final class IMCallbackDispatcher extends IMessagingCallback.Adapter {

    /**
     * Controller whose stopVoiceListener field is read here and by RecordCompleteCallbackTask,
     * which also sets it to null after use.
     */
    final MessagingController owner;

    IMCallbackDispatcher(MessagingController owner) {
        this.owner = owner;
    }

    /**
     * Takes the pending entry for a recording serial number and returns its listener if it is an
     * OnRecordTimeoutListener, or logs and returns null. isComplete is passed straight to
     * ResultDispatcher.take: true for timeout and completion, false for amplitude updates.
     */
    private static ECChatManager.OnRecordTimeoutListener findRecordTimeoutListener(int serialNum, boolean isComplete) {
        ResultDispatcher.PendingCallback pendingCallback = ResultDispatcher.take(serialNum, isComplete);
        ECChatManager.OnRecordTimeoutListener listener = null;
        if(pendingCallback != null && pendingCallback.listener instanceof ECChatManager.OnRecordTimeoutListener) {
            listener = (ECChatManager.OnRecordTimeoutListener) pendingCallback.listener;
        } else {
            Logger.error(MessagingController.TAG, "notify UI error callback null");
        }
        return listener;
    }

    /**
     * Reads the "contacts" array of a JSON object string into a String array; for example
     * {"contacts":["a","b"]} gives ["a","b"]. Null or empty input, or a missing key, gives an
     * empty array. A JSON error is logged and returns the items collected before it failed, so the
     * caller never gets null.
     */
    static String[] parseTopContacts(String topContacts) {
        List<String> parseList = new ArrayList<String>();
        try {
            if(!StringUtils.isEmpty(topContacts)) {
                JSONObject jsonObject = new JSONObject(topContacts);
                if(jsonObject.has("contacts")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("contacts");
                    for(int i = 0; i < jsonArray.length(); i++) {
                        parseList.add(jsonArray.getString(i));
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error(MessagingController.TAG, "onParseGetTopContacts found exception is "+e.getMessage());
        }
        return parseList.toArray(new String[parseList.size()]);
    }



    @Override
    public final void onRecordingComplete(final int serialNum) {
        Logger.debug(MessagingController.TAG, "onRecordingComplete[msgid %d]", serialNum);
        findRecordTimeoutListener(serialNum, true);

        // Completion is reported to the controller's stopVoiceListener rather than to the pending
        // entry's listener. If none is set there is nobody to notify, so no task is posted.
        if(owner.stopVoiceListener == null) {
            Logger.error(MessagingController.TAG, "notify UI error callback null");
            return;
        }
        //实时返回数据 抛到主线程操作
        ECHandlerHelper.postRunnOnUI(new RecordCompleteCallbackTask(this));
        Logger.debug(MessagingController.TAG, "notify UI success serialNum %d", serialNum);
    }

    @Override
    public final void onRecordingAmplitude(final int serialNum, final double amplitude) {
        Logger.debug(MessagingController.TAG, "onRecordingAmplitude[msgid %d ,amplitude %f ]", serialNum, amplitude);

        // Returns early when no matching listener exists; findRecordTimeoutListener has already
        // logged the problem.
        ECChatManager.OnRecordTimeoutListener listener = findRecordTimeoutListener(serialNum, false);
        if(listener == null) {
            return;
        }
        ECHandlerHelper.postRunnOnUI(new RecordAmplitudeCallbackTask(this, listener, amplitude));
        Logger.debug(MessagingController.TAG, "notify UI success serialNum %d", serialNum);
    }

    @Override
    public final void onDownloadMessageComplete(final int serialNum, final int reason) {
        // Uses the one-argument take. The ECMessage saved with the download request is handed back
        // to the listener, and reason becomes the task's code.
        ResultDispatcher.PendingCallback pendingCallback = ResultDispatcher.take(serialNum);
        if(pendingCallback == null || !(pendingCallback.listener instanceof ECChatManager.OnDownloadMessageListener)) {
            Logger.error(MessagingController.TAG, "notify UI error callback null");
            return;
        }
        final ECChatManager.OnDownloadMessageListener listener = (ECChatManager.OnDownloadMessageListener) pendingCallback.listener;
        final ECMessage message = (ECMessage) pendingCallback.payload;
        ECHandlerHelper.postRunnOnUI(new DownloadMessageCallbackTask(this, listener, reason, message));
        Logger.debug(MessagingController.TAG, "notify UI success serialNum %d", serialNum);
    }

    @Override
    public final void onProgress(final int serialNum, final int total, final int progress) {
        // take is called with false here, the same value the amplitude updates pass.
        ResultDispatcher.PendingCallback pendingCallback = ResultDispatcher.take(serialNum, false);
        if(pendingCallback == null || !(pendingCallback.listener instanceof ECChatManager.OnProgressNotifyListener)) {
            Logger.error(MessagingController.TAG, "notify UI error callback null");
            return;
        }
        ECChatManager.OnProgressNotifyListener listener = (ECChatManager.OnProgressNotifyListener) pendingCallback.listener;
        ECMessage message = (ECMessage) pendingCallback.payload;
        // The listener gets the message id, or null when no ECMessage was saved with the request.
        String msgId = message != null ? message.getMsgId() : null;
        ECHandlerHelper.postRunnOnUI(new ProgressCallbackTask(this, listener, msgId, total, progress));
        Logger.debug(MessagingController.TAG, "notify UI success serialNum %d", serialNum);
    }

    @Override
    public final void onSendMessageComplete(final int serialNum, final int reason, final String file) {
        // The flag is read before take and passed both to take and to the task. When it is false,
        // the task calls ResultDispatcher.remove after the listener has run.
        final boolean resendMsg = ResultDispatcher.isFlagged(serialNum);
        ResultDispatcher.PendingCallback pendingCallback = ResultDispatcher.take(serialNum, resendMsg);
        if(pendingCallback == null || !(pendingCallback.listener instanceof ECChatManager.OnSendMessageListener)) {
            Logger.error(MessagingController.TAG, "notify UI error callback null");
            return;
        }
        final ECChatManager.OnSendMessageListener listener = (ECChatManager.OnSendMessageListener) pendingCallback.listener;
        final ECMessage message = (ECMessage) pendingCallback.payload;
        // For file messages, the remote URL reported with the result is written into the body
        // before delivery, whether or not the send succeeded.
        if(message != null) {
            ECMessageBody body = message.getBody();
            if(body instanceof ECFileMessageBody) {
                ECFileMessageBody fileBody = (ECFileMessageBody) body;
                if(fileBody != null) {
                    fileBody.setRemoteUrl(file);
                    message.setBody(fileBody);
                }
            }
        }
        // Only reason 200 marks the message SUCCESS; any other code, zero included, marks it
        // FAILED. A null message is passed on untouched.
        if(message != null && reason == 200) {
            message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
        } else if(message != null) {
            message.setMsgStatus(ECMessage.MessageStatus.FAILED);
        }
        
        ECHandlerHelper.postRunnOnUI(new SendMessageCallbackTask(this, listener, reason, message, resendMsg, serialNum));
        Logger.debug(MessagingController.TAG, "notify UI success serialNum %d", serialNum);
    }

    @Override
    public final void onRecordingTimeOut(int serialNum, final long time) {
        Logger.debug(MessagingController.TAG, "onRecordingTimeOut[msgid %d ,duration %d ]", serialNum, time);
        // Timeout passes true to take, as completion does.
        ECChatManager.OnRecordTimeoutListener listener = findRecordTimeoutListener(serialNum, true);
        if(listener == null) {
            return;
        }
        ECHandlerHelper.postRunnOnUI(new RecordTimeOutCallbackTask(this, listener, time));
        Logger.debug(MessagingController.TAG, "notify UI success serialNum %d", serialNum);

    }

    @Override
    public final void onGetRedPacketToken(int serial, final String token) {
        // The token is passed on exactly as received. No result code comes with this callback, so
        // the task reports a fixed code.
        ResultDispatcher.PendingCallback pendingCallback = ResultDispatcher.take(serial);
        if(pendingCallback == null || !(pendingCallback.listener instanceof ECChatManager.OnGetRedPacketTokenListener)) {
            Logger.error(MessagingController.TAG, "notify UI error callback null");
            return;
        }
        final ECChatManager.OnGetRedPacketTokenListener listener = (ECChatManager.OnGetRedPacketTokenListener) pendingCallback.listener;
        ECHandlerHelper.postRunnOnUI(new GetRedPacketTokenCallbackTask(this, listener, token));
        Logger.debug(MessagingController.TAG, "notify UI success serialNum %d", serial);
    }

    @Override
    public final void onSendOrDownloadResult(int serialNum, final boolean isSendType, int reason, int progress, final String nameOfUrl) {
        // Routes by isSendType. Send results go to onSendMessageComplete, with nameOfUrl used as
        // the remote file URL. All other results go to onDownloadMessageComplete.
        if(isSendType) {
            onSendMessageComplete(serialNum, reason, nameOfUrl);
            return;
        } else {
            onDownloadMessageComplete(serialNum, reason);
        }
    }

    @Override
    public final void onDeleteRevokeOrReadMessage(int serialNum, final int reason) {
        // One serial-number space serves delete, revoke and read requests, so the entry is taken
        // first and the listener's type decides which task is posted.
        ResultDispatcher.PendingCallback pendingCallback = ResultDispatcher.take(serialNum);
        if(pendingCallback == null || pendingCallback.listener == null) {
            Logger.error(MessagingController.TAG, "notify UI error callback null");
            return;
        }
        // True when the listener is a delete, revoke or read listener; any other listener is
        // logged and dropped.
        boolean isEcmsg = pendingCallback.listener != null
                && pendingCallback.listener instanceof ECChatManager.OnDeleteMessageListener
                || (pendingCallback.listener != null && pendingCallback.listener instanceof ECChatManager.OnRevokeMessageListener)
                || (pendingCallback.listener != null && pendingCallback.listener instanceof ECChatManager.OnReadMessageListener);
        if(!isEcmsg) {
            Logger.error(MessagingController.TAG, "notify UI error callback null");
            return;
        }
        // The types are tested in this order, so a listener that implements more than one of these
        // interfaces gets only the first match: delete, then revoke, then read.
        if(pendingCallback.listener instanceof ECChatManager.OnDeleteMessageListener) {
            final ECChatManager.OnDeleteMessageListener listener = (ECChatManager.OnDeleteMessageListener) pendingCallback.listener;
            final ECMessage message = (ECMessage) pendingCallback.payload;
            ECHandlerHelper.postRunnOnUI(new DeleteMessageCallbackTask(this, listener, reason, message));
            Logger.debug(MessagingController.TAG, "notify UI for deleteMessage success serialNum %d", serialNum);
        } else if (pendingCallback.listener instanceof ECChatManager.OnRevokeMessageListener) {
            final ECChatManager.OnRevokeMessageListener listener = (ECChatManager.OnRevokeMessageListener) pendingCallback.listener;
            final ECMessage message = (ECMessage) pendingCallback.payload;
            ECHandlerHelper.postRunnOnUI(new RevokeMessageCallbackTask(this, listener, reason, message));
            Logger.debug(MessagingController.TAG, "notify UI for revokeMessage success serialNum %d", serialNum);
        } else if (pendingCallback.listener instanceof ECChatManager.OnReadMessageListener) {
            final ECChatManager.OnReadMessageListener listener = (ECChatManager.OnReadMessageListener) pendingCallback.listener;
            final ECMessage message = (ECMessage) pendingCallback.payload;
            ECHandlerHelper.postRunnOnUI(new ReadMessageCallbackTask(this, listener, reason, message));
            Logger.debug(MessagingController.TAG, "notify UI for readMessage success serialNum %d", serialNum);
        }
    }


    @Override
    public final void onGetSessionsOfTop(int serialNum, int reason, final String topContacts) {
        // The reason code and the raw JSON string go to the task, which parses the contacts on the
        // UI thread.
        ResultDispatcher.PendingCallback pendingCallback = ResultDispatcher.take(serialNum);
        if(pendingCallback == null || !(pendingCallback.listener instanceof ECChatManager.OnGetSessionsOfTopListener)) {
            Logger.error(MessagingController.TAG, "notify UI error callback is null");
            return;
        }
        final ECChatManager.OnGetSessionsOfTopListener listener = (ECChatManager.OnGetSessionsOfTopListener) pendingCallback.listener;
        ECHandlerHelper.postRunnOnUI(new GetSessionsOfTopCallbackTask(this, listener, reason, topContacts));
        Logger.debug(MessagingController.TAG, "notify UI success serialNum %d", serialNum);
    }

    @Override
    public final void onChangeVoice(int serialNum, int error) {
        // The Parameters saved with the request come back as the payload and are returned to the
        // listener together with the converted error.
        ResultDispatcher.PendingCallback pendingCallback = ResultDispatcher.take(serialNum);
        if(pendingCallback == null || !(pendingCallback.listener instanceof ECChatManager.OnChangeVoiceListener)) {
            Logger.error(MessagingController.TAG, "notify UI error callback null");
            return;
        }
        final ECChatManager.OnChangeVoiceListener listener = (ECChatManager.OnChangeVoiceListener) pendingCallback.listener;
        Parameters parameters = (Parameters) pendingCallback.payload;
        ECHandlerHelper.postRunnOnUI(new ChangeVoiceCallbackTask(this, listener, error, parameters));
        Logger.debug(MessagingController.TAG, "notify UI success serialNum %d", serialNum);
    }

    @Override
    public final void onQueryMessageReadStatus(int serialNum, int error, String result) {
        ResultDispatcher.PendingCallback pendingCallback = ResultDispatcher.take(serialNum);
        if(pendingCallback == null || !(pendingCallback.listener instanceof ECChatManager.OnQueryMessageReadStatusListener)) {
            Logger.error(MessagingController.TAG, "notify UI error callback is null");
            return ;
        }
        final ECChatManager.OnQueryMessageReadStatusListener listener = (ECChatManager.OnQueryMessageReadStatusListener) pendingCallback.listener;
        // Both lists start as null. They stay null when the result is empty, when their key is
        // absent, or when parsing fails before they are assigned.
        ArrayList<String> readParseList;
        ArrayList<String> unreadParseList;
        readParseList = unreadParseList = null;
        if(!StringUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // "haveread" and "unread" are looked up separately, so a result with only one of
                // the keys gives one list and one null.
                readParseList = jsonObject.has("haveread") ? JsonUtils.parseList(result, "haveread") : null;
                unreadParseList = jsonObject.has("unread") ? JsonUtils.parseList(result, "unread") : null;
            } catch (JSONException e) {
                Logger.error(MessagingController.TAG, "onQueryMessageReceipt found exception is "+e.getMessage());
            }
        }
        // The task is posted even when parsing failed, so the listener always receives the error
        // code along with whatever lists were built.
        ECHandlerHelper.postRunnOnUI(new QueryReadStatusCallbackTask(this, listener, error, readParseList, unreadParseList));
        Logger.debug(MessagingController.TAG, "notify UI success serialNum %d", serialNum);
    }

    @Override
    public final void onSetContactToTop(int serialNum, int callType) {
        ResultDispatcher.PendingCallback pendingCallback = ResultDispatcher.take(serialNum);
        if(pendingCallback == null || !(pendingCallback.listener instanceof ECChatManager.OnSetContactToTopListener)) {
            Logger.error(MessagingController.TAG, "notify UI error callback null");
            return;
        }
        final ECChatManager.OnSetContactToTopListener listener = (ECChatManager.OnSetContactToTopListener) pendingCallback.listener;
        // The contact id comes from the payload stored with the request, because this callback
        // supplies only a code.
        String contact = (String) pendingCallback.payload;
        // callType is handed to the task as its result code, which the task converts with
        // StringUtils.toError.
        ECHandlerHelper.postRunnOnUI(new SetContactToTopCallbackTask(this, listener, callType, contact));
        Logger.debug(MessagingController.TAG, "notify UI success serialNum %d", serialNum);
    }

}
