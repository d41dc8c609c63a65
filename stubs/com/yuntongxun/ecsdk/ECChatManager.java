// Stub, plain stand-in for the IM SDK, not in the tree: ECChatManager.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.exception.ECRecordException;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.util.ArrayList;

/** Stand-in for the IM SDK chat manager interface, which is not in the tree; MessagingController implements it. */
public interface ECChatManager {

    interface NotifyListener {
    }

    interface OnSendMessageListener extends NotifyListener {
        void onSendMessageComplete(ECError error, ECMessage message);
    }

    interface OnProgressNotifyListener extends NotifyListener {
        void onProgress(String msgId, int totalByte, int progressByte);
    }

    interface OnDownloadMessageListener extends OnProgressNotifyListener {
        void onDownloadMessageComplete(ECError error, ECMessage message);
    }

    interface OnChangeVoiceListener extends NotifyListener {
        void onChangeVoice(ECError error, Parameters parameters);
    }

    interface OnDeleteMessageListener extends NotifyListener {
        void onDeleteMessage(ECError error, ECMessage message);
    }

    interface OnReadMessageListener extends NotifyListener {
        void onReadMessageResult(ECError error, ECMessage message);
    }

    interface OnRevokeMessageListener extends NotifyListener {
        void onRevokeMessage(ECError error, ECMessage message);
    }

    interface OnGetRedPacketTokenListener extends NotifyListener {
        void onGetRedPacketToken(ECError error, String token);
    }

    interface OnGetSessionsOfTopListener extends NotifyListener {
        void onGetSessionsOfTopResult(ECError error, String[] contacts);
    }

    interface OnQueryMessageReadStatusListener extends NotifyListener {
        void onQueryMessageReadStatusResult(ECError error, ArrayList readList, ArrayList unreadList);
    }

    interface OnSetContactToTopListener extends NotifyListener {
        void onSetContactResult(ECError error, String contact);
    }

    interface OnRecordTimeoutListener extends NotifyListener {
        void onRecordingTimeOut(long duration);

        void onRecordingAmplitude(double amplitude);
    }

    interface OnStopVoiceRecordingListener extends NotifyListener {
        void onRecordingComplete();
    }

    interface OnGetPersonInfoListener extends ECDevice.OnGetPersonInfoListener {
    }

    interface OnSetPersonInfoListener extends ECDevice.OnSetPersonInfoListener {
    }

    String sendMessage(ECMessage message, OnSendMessageListener listener);

    ECError cancelSendMessage(ECMessage message);

    void changeVoice(Parameters parameters, OnChangeVoiceListener listener);

    void deleteMessage(ECMessage message, OnDeleteMessageListener listener);

    void downloadMediaMessage(ECMessage message, OnDownloadMessageListener listener);

    void downloadThumbnailMessage(ECMessage message, OnDownloadMessageListener listener);

    void getPersonInfo(OnGetPersonInfoListener listener);

    void getPersonInfo(String userId, OnGetPersonInfoListener listener);

    void getRedpacketToken(OnGetRedPacketTokenListener listener);

    void getSessionsOfTop(OnGetSessionsOfTopListener listener);

    void queryMessageReadStatus(ECMessage message, OnQueryMessageReadStatusListener listener);

    void readMessage(ECMessage message, OnReadMessageListener listener);

    void revokeMessage(ECMessage message, OnRevokeMessageListener listener);

    void setPersonInfo(PersonInfo info, OnSetPersonInfoListener listener);

    void setPersonInfo(String key, PersonInfo.Sex sex, String value, OnSetPersonInfoListener listener);

    void setSessionToTop(String sessionId, boolean top, OnSetContactToTopListener listener);

    void startVoiceRecording(ECMessage message, OnRecordTimeoutListener listener) throws ECRecordException;

    void startVoiceRecording(ECVoiceMessageBody body, OnRecordTimeoutListener listener) throws ECRecordException;

    void stopVoiceRecording(OnStopVoiceRecordingListener listener);
}
