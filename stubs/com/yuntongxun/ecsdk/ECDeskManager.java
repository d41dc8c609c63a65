// Stub, plain stand-in for the IM SDK, not in the tree: ECDeskManager.
package com.yuntongxun.ecsdk;

import java.util.HashMap;

/** Stand-in for the IM SDK desk manager interface, which is not in the tree; ECDeskManagerImpl implements it. */
public interface ECDeskManager {

    enum ECAgentManagerType { NONE }

    interface OnStartConsultationListener {
        void onStartConsultation(ECError error, String consultationId);
    }

    interface OnFinishConsultationListener {
        void onFinishConsultation(ECError error, String consultationId);
    }

    interface OnSubmitSatisfactionListener {
        void onSubmitSatisfaction(ECError error, String consultationId);
    }

    interface OnSendDeskMessageListener extends ECChatManager.OnSendMessageListener {
    }

    interface OnSendUserMessageListener extends ECChatManager.OnSendMessageListener {
    }

    interface OnSendAgentCommandListener {
        void onSendAgentCommand(ECError error, ECAgentManagerType type);
    }

    interface OnAgentEventListener {
        void onAgentResult(ECError error);
    }

    interface OnReadyOrNotListener {
        void onResult(ECError error);
    }

    interface OnUpGradeServiceListener {
        void onResult(ECError error);
    }

    interface OnSetReplyListener {
        void onResult(ECError error);
    }

    interface OnAgentWithUserListener {
        void onResult(ECError error, String userName);
    }

    interface OnGetAgentInfoListener {
        void onResult(ECError error, String agentInfo);
    }

    interface OnQueryQueueListener {
        void onResult(ECError error, String queue, String agents);
    }

    void SetReplyLanguage(int replyType, int queueType, String replyLanguage, OnSetReplyListener listener);

    void agentLogin(String agentId, int serviceCap, String queueType, HashMap dnis, OnAgentEventListener listener);

    void agentLogout(int queueType, OnAgentEventListener listener);

    void agentNotReady(OnReadyOrNotListener listener);

    void agentQueryAgentInfo(String agentId, OnGetAgentInfoListener listener);

    void agentQueryQueue(int queueType, OnQueryQueueListener listener);

    void agentReady(OnReadyOrNotListener listener);

    void agentRejectWithUser(String userName, OnAgentWithUserListener listener);

    void agentStartWithUser(String userName, String receiver, OnAgentWithUserListener listener);

    void agentStartWithUser(String userName, String queue, String callInfo, OnAgentWithUserListener listener);

    void agentStopWithUser(String userName, OnAgentWithUserListener listener);

    void finishConsultation(String params, OnFinishConsultationListener listener);

    String getCurrentAgentId();

    void sendAgentCommand(ECAgentManagerType type, String userId, int priority, int reason, String message, OnSendAgentCommandListener listener);

    void sendtoDeskMessage(ECMessage message, OnSendDeskMessageListener listener);

    void sendtoDeskMessageCom(ECMessage message, String agentId, OnSendDeskMessageListener listener);

    void sendtoUserMessage(ECMessage message, OnSendUserMessageListener listener);

    void sendtoUserMessageCom(ECMessage message, String agentId, OnSendUserMessageListener listener);

    void setCurrentAgentId(String agentId);

    void startConsultation(String userId, int transfer, int priority, String serviceId, String content, OnStartConsultationListener listener);

    void startConsultation(String userId, int channel, String serviceId, String content, OnStartConsultationListener listener);

    void startConsultation(String userId, OnStartConsultationListener listener);

    void submitSatisfaction(String params, OnSubmitSatisfactionListener listener);

    void userUpGradeService(OnUpGradeServiceListener listener);
}
