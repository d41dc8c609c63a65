package com.yuntongxun.ecsdk.core;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.core.dispatch.ResultDispatcher;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.message.util.MessageIdUtil;
import com.yuntongxun.ecsdk.core.ipc.IDeskService;
import com.yuntongxun.ecsdk.core.ipc.IDeskCallback;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desk manager that forwards each request to the remote IDeskService. A request the service
 * accepts goes to ResultDispatcher with a PendingCallback and is answered later. A rejected
 * request or a RemoteException is answered with an error right away.
 */
public class ECDeskManagerImpl
  implements ECDeskManager
{
  static final String TAG = Logger.tagOf(ECDeskManagerImpl.class);
  OnChatReceiveListener chatReceiveListener;
  /**
   * Built with this before the constructor body runs and registered in the constructor. release
   * unregisters this same instance, so it must not be replaced.
   */
  protected final IDeskCallback callback = new DeskEventDispatcher(this);
  private IDeskService remoteService;

  public ECDeskManagerImpl(IDeskService paramService)
  {
    this.remoteService = paramService;

    // The check runs before any use of the service, so a null service fails with
    // IllegalArgumentException instead of a later NullPointerException.
    if (this.remoteService == null) {
      throw new IllegalArgumentException("IDeskService null");
    }

    // A failed registration is only logged. The manager is still built, but service events may not
    // reach the callback.
    try
    {
      this.remoteService.registerCallback(this.callback);
    }
    catch (RemoteException localRemoteException)
    {
      Logger.log(TAG, localRemoteException, "get RemoteException setCallback ");
    }
  }

  /**
   * Shared by the four send methods: sendtoDesk* pass true, sendtoUser* pass false. paramString is
   * passed through unchanged. Throws IllegalArgumentException when the message or its receiver is
   * null.
   */
  private void sendKfMessage(ECMessage paramECMessage, String paramString, boolean paramBoolean, ECChatManager.OnSendMessageListener paramOnSendMessageListener)
  {
    if ((paramECMessage == null) || (paramECMessage.getTo() == null)) {
      Logger.log(TAG, "[sendKFMessage]send ECMessage is " + paramECMessage);
      throw new IllegalArgumentException("ECMessage is null or msg receiver null");
    }
    int i;
    try
    {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.sendMessage(paramECMessage, paramString, paramBoolean));
      // On acceptance the message waits in ResultDispatcher as payload. notifySendMessageResult
      // casts it back to ECMessage, so the payload must stay the message.
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback(paramECMessage, paramOnSendMessageListener));
        return;
      }
      i = localActionResult.getCode();
    }
    catch (RemoteException localRemoteException)
    {
      // Only a RemoteException gets a locally built message id, from the failure code and the
      // current time. A rejected result keeps whatever id the message had.
      i = 170013;
      Logger.log(TAG, localRemoteException, "get RemoteException on sendMessage");
      paramECMessage.setMsgId(MessageIdUtil.buildMsgId(170013L + StringUtils.currentTime()));
    }

    // Both failure paths end here. The message is marked FAILED and the listener, if any, is
    // called on the calling thread rather than posted to the UI thread.
    paramECMessage.setMsgStatus(ECMessage.MessageStatus.FAILED);
    if (paramOnSendMessageListener != null)
    {
      paramOnSendMessageListener.onSendMessageComplete(StringUtils.toError(i), paramECMessage);
    }
  }

  // Marks the message by the result code (200 is success) and notifies the listener on the UI thread.
  static void notifySendMessageResult(ECDeskManagerImpl manager, int code, ResultDispatcher.PendingCallback pending)
  {
    ECChatManager.OnSendMessageListener listener = (ECChatManager.OnSendMessageListener) pending.listener;
    ECMessage message = (ECMessage) pending.payload;
    if (message != null) {
      message.setMsgStatus(code == 200 ? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
    }
    ECHandlerHelper.postRunnOnUI(new SendMessageNotifier(manager, listener, code, message));
  }

  /**
   * Each notify helper posts its result to the UI thread. Helpers taking a PendingCallback cast
   * its listener, and payload where used, back to the types the request method enqueued.
   */
  static void notifyFinishConsultationResult(ECDeskManagerImpl manager, int code, String params, ECDeskManager.OnFinishConsultationListener listener)
  {
    ECHandlerHelper.postRunnOnUI(new FinishConsultationNotifier(manager, listener, code, params));
  }

  static void notifyStartConsultationResult(ECDeskManagerImpl manager, int code, String userId, ECDeskManager.OnStartConsultationListener listener)
  {
    ECHandlerHelper.postRunnOnUI(new StartConsultationNotifier(manager, listener, code, userId));
  }

  static void notifySubmitSatisfactionResult(ECDeskManagerImpl manager, int code, String params, ECDeskManager.OnSubmitSatisfactionListener listener)
  {
    ECHandlerHelper.postRunnOnUI(new SubmitSatisfactionErrorNotifier(manager, listener, StringUtils.toError(code), params));
  }

  /**
   * The payload is the ECAgentManagerType that sendAgentCommand enqueued.
   */
  static void notifyAgentCommandResult(ECDeskManagerImpl manager, int code, ResultDispatcher.PendingCallback pending)
  {
    ECDeskManager.OnSendAgentCommandListener listener = (ECDeskManager.OnSendAgentCommandListener) pending.listener;
    ECDeskManager.ECAgentManagerType type = (ECDeskManager.ECAgentManagerType) pending.payload;
    ECHandlerHelper.postRunnOnUI(new SendAgentCommandNotifier(manager, listener, code, type));
  }

  static void notifyReadyOrNotResult(ECDeskManagerImpl manager, int code, ResultDispatcher.PendingCallback pending)
  {
    ECDeskManager.OnReadyOrNotListener listener = (ECDeskManager.OnReadyOrNotListener) pending.listener;
    ECHandlerHelper.postRunnOnUI(new ReadyOrNotNotifier(manager, listener, code));
  }

  static void notifyAgentEventResult(ECDeskManagerImpl manager, int code, ResultDispatcher.PendingCallback pending)
  {
    ECDeskManager.OnAgentEventListener listener = (ECDeskManager.OnAgentEventListener) pending.listener;
    ECHandlerHelper.postRunnOnUI(new AgentEventNotifier(manager, listener, code));
  }

  /**
   * The whole PendingCallback is forwarded so the notifier can read the user name stored as
   * payload by the agent-with-user methods.
   */
  static void notifyAgentWithUserResult(ECDeskManagerImpl manager, int code, ResultDispatcher.PendingCallback pending)
  {
    ECDeskManager.OnAgentWithUserListener listener = (ECDeskManager.OnAgentWithUserListener) pending.listener;
    ECHandlerHelper.postRunnOnUI(new AgentWithUserNotifier(manager, listener, code, pending));
  }

  static void notifyUpGradeServiceResult(ECDeskManagerImpl manager, int code, ResultDispatcher.PendingCallback pending)
  {
    ECDeskManager.OnUpGradeServiceListener listener = (ECDeskManager.OnUpGradeServiceListener) pending.listener;
    ECHandlerHelper.postRunnOnUI(new UpgradeServiceNotifier(manager, listener, code));
  }

  static void notifySetReplyResult(ECDeskManagerImpl manager, int code, ResultDispatcher.PendingCallback pending)
  {
    ECDeskManager.OnSetReplyListener listener = (ECDeskManager.OnSetReplyListener) pending.listener;
    ECHandlerHelper.postRunnOnUI(new SetReplyNotifier(manager, listener, code));
  }

  /**
   * Action 133. Both ints travel as strings in the JSON. A JSONException is only printed, and the
   * possibly partial object is still sent.
   */
  @Override
  public void SetReplyLanguage(int replyType, int queueType, String replyLanguage, OnSetReplyListener listen) {

    JSONObject obj = new JSONObject();
    try {
      obj.put("replyType", String.valueOf(replyType));
      obj.put("replyLanguage", replyLanguage);
      obj.put("queueType", String.valueOf(queueType));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String jsonStr = obj.toString();
    // 170013 is reported when the remote call throws. A rejected result replaces it with its own
    // code.
    int i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.submitOperationConsultation(133, "","", "", "", jsonStr, ""));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback("", listen));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on SetReplyLanguage");
    }
    // The failure is reported synchronously on the caller's thread.
    if(listen !=null)
      listen.onResult(StringUtils.toError(i));
  }

  /**
   * Only a successful unregister clears the listener and the service reference; if it throws, both
   * are kept. A second call after success is skipped by the null check.
   */
  public final void release()
  {
    if (this.remoteService != null) {
      try
      {
        this.remoteService.unregisterCallback(this.callback);
        this.chatReceiveListener = null;
        this.remoteService = null;
        return;
      }
      catch (RemoteException localRemoteException) {
        localRemoteException.printStackTrace(); }
    }
  }

  public final void setChatReceiveListener(OnChatReceiveListener paramOnChatReceiveListener)
  {
    this.chatReceiveListener = paramOnChatReceiveListener;
  }

  /**
   * Action 47. On failure the listener is called synchronously.
   */
  @Override
  public void agentLogin(String agentId, int serviceCap,String queueType, HashMap dnis, OnAgentEventListener paramOnAgentEventListener) {
    JSONObject agentParams = new JSONObject();
    int i;
    // dnis entries go in first, so agentId, serviceCap and queueType written below replace any
    // dnis entry with the same key. Keys are cast to String; a null dnis adds nothing.
    if (dnis != null) {
      for (String key : (Set<String>) dnis.keySet()) {
        try {
          agentParams.put(key, dnis.get(key));
        } catch (JSONException e1) {
          e1.printStackTrace();
        }
      }
    }
    try {
      agentParams.put("agentId", agentId);
      agentParams.put("serviceCap", String.valueOf(serviceCap));
      agentParams.put("queueType", queueType);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String jsonStr = agentParams.toString();
    i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.submitOperationConsultation(47, "","", "", "", jsonStr, ""));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback("", paramOnAgentEventListener));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on agentLogin");
    }
    if(paramOnAgentEventListener !=null)
      paramOnAgentEventListener.onAgentResult(StringUtils.toError(i));
  }

  /**
   * Action 49. Unlike agentQueryQueue, queueType is put as a JSON number, not a string.
   */
  @Override
  public void agentLogout(int queueType, ECDeskManager.OnAgentEventListener paramOnAgentEventListener) {
    JSONObject agentParams = new JSONObject();
    int i;
    try {
      agentParams.put("queueType", queueType);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String jsonStr = agentParams.toString();
    i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.submitOperationConsultation(49, "","", "", "", jsonStr, ""));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback("", paramOnAgentEventListener));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on agentLogout");
    }
    if(paramOnAgentEventListener !=null)
      paramOnAgentEventListener.onAgentResult(StringUtils.toError(i));
  }

  /**
   * Action 66 with no payload; agentReady uses 65.
   */
  @Override
  public void agentNotReady(ECDeskManager.OnReadyOrNotListener paramOnReadyOrNotListener) {
    int i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.submitOperationConsultation(66, "","", "", "", "", ""));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback("", paramOnReadyOrNotListener));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on agentNotReady");
    }
    if(paramOnReadyOrNotListener !=null)
      paramOnReadyOrNotListener.onResult(StringUtils.toError(i));
  }

  /**
   * Action 112. On failure the listener gets null in place of agent info.
   */
  @Override
  public void agentQueryAgentInfo(String agendId, ECDeskManager.OnGetAgentInfoListener paramOnGetAgentInfoListener) {
    JSONObject agentParams = new JSONObject();
    int i;
    try {
      agentParams.put("agentId", agendId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String jsonStr = agentParams.toString();
    i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.submitOperationConsultation(112, "","", "", "", jsonStr, ""));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback("", paramOnGetAgentInfoListener));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on agentQueryAgentInfo");
    }
    if(paramOnGetAgentInfoListener !=null)
      paramOnGetAgentInfoListener.onResult(StringUtils.toError(i),null);
  }

  /**
   * Action 97. queueType is sent as a string, and a failure reports two empty strings.
   */
  @Override
  public void agentQueryQueue(int queueType, ECDeskManager.OnQueryQueueListener paramOnQueryQueueListener) {
    JSONObject obj = new JSONObject();
    int i;
    try {
      obj.put("queueType", String.valueOf(queueType));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String jsonStr = obj.toString();
    i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.submitOperationConsultation(97, "","", "", "", jsonStr, ""));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback("", paramOnQueryQueueListener));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on agentQueryQueue");
    }
    if(paramOnQueryQueueListener !=null)
      paramOnQueryQueueListener.onResult(StringUtils.toError(i),"","");
  }

  @Override
  public void agentReady(ECDeskManager.OnReadyOrNotListener paramOnReadyOrNotListener) {
    int i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.submitOperationConsultation(65, "","", "", "", "", ""));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback("", paramOnReadyOrNotListener));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on agentReady");
    }
    if(paramOnReadyOrNotListener !=null)
      paramOnReadyOrNotListener.onResult(StringUtils.toError(i));
  }

  /**
   * Action 81. The user name is sent in the second argument and becomes the pending payload, so
   * the later result names the same user.
   */
  @Override
  public void agentRejectWithUser(String userName, ECDeskManager.OnAgentWithUserListener paramOnAgentWithUserListener) {
    int i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.submitOperationConsultation(81, userName,"", "", "", "", ""));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback(userName, paramOnAgentWithUserListener));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on agentRejectWithUser");
    }
    if(paramOnAgentWithUserListener !=null)
      paramOnAgentWithUserListener.onResult(StringUtils.toError(i),userName);
  }

  /**
   * Action 67; receiver fills the last argument.
   */
  @Override
  public void agentStartWithUser(String userName, String receiver, ECDeskManager.OnAgentWithUserListener paramOnAgentWithUserListener) {
    int i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.submitOperationConsultation(67, userName,"", "", "", "", receiver));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback(userName, paramOnAgentWithUserListener));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on agentStartWithUser");
    }
    if(paramOnAgentWithUserListener !=null)
      paramOnAgentWithUserListener.onResult(StringUtils.toError(i),userName);
  }

    /**
     * Action 114; callinfo is sent under the key "chanType".
     */
    @Override
  public void agentStartWithUser(String username, String queue, String callinfo, ECDeskManager.OnAgentWithUserListener listen) {
    JSONObject agentParams = new JSONObject();
    int i;
    try {
      agentParams.put("chanType", callinfo);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String jsonStr = agentParams.toString();
    i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.submitOperationConsultation(114, username,"", "", "", jsonStr, ""));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback(username, listen));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on agentStartWithUser");
    }
    if(listen !=null)
      listen.onResult(StringUtils.toError(i),username);
  }

  /**
   * Action 68.
   */
  @Override
  public void agentStopWithUser(String userName, ECDeskManager.OnAgentWithUserListener paramOnAgentWithUserListener) {
    int i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.submitOperationConsultation(68, userName,"", "", "", "", ""));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback(userName, paramOnAgentWithUserListener));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on agentStopWithUser");
    }
    if(paramOnAgentWithUserListener !=null)
      paramOnAgentWithUserListener.onResult(StringUtils.toError(i),userName);
  }

  /**
   * Accepted results return through ResultDispatcher. A rejection or RemoteException is posted to
   * the UI thread after 500 ms, with params as the reason.
   */
  @Override
  public void finishConsultation(final String params, final ECDeskManager.OnFinishConsultationListener paramOnFinishConsultationListener){
    int i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.finishConsultation(params));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback(params,paramOnFinishConsultationListener));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on finishConsultation");
    }
    if (paramOnFinishConsultationListener != null) {
      final ECError error = StringUtils.toError(i);
      final String reason = params;
      ECHandlerHelper.postDelayedRunnOnUI(new FinishConsultationErrorNotifier(this, paramOnFinishConsultationListener, error,reason), 500L);
      Logger.log(TAG, "notify ui success");
    }
  }

  /**
   * Returns null when the remote call throws.
   */
  @Override
  public String getCurrentAgentId() {
    String str = null;
    try {
      str = this.remoteService.getAgentId();
      return str;
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return str;
  }

  /**
   * A null type does nothing and never calls the listener. The enum constant name is what reaches
   * the service, so renaming a constant changes the request. type is also the pending payload.
   */
  @Override
  public void sendAgentCommand(ECDeskManager.ECAgentManagerType type, String userId, int priority, int reason, String message, ECDeskManager.OnSendAgentCommandListener listener){
    if (type != null) {
      int i = 170013;
      try {
        ActionResult localActionResult = ActionResult.parse(this.remoteService.sendAgentCommand(type.name(), userId, priority, reason, message));
        if (localActionResult.isAccepted()) {
          ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback(type, listener));
          return;
        }
        i = localActionResult.getCode();
      } catch (RemoteException localRemoteException) {
        Logger.log(TAG, localRemoteException, "get RemoteException on sendMessage");
      }
      if (listener != null) {
        listener.onSendAgentCommand(StringUtils.toError(i), type);
        return;
      }
    }
  }

  /**
   * The Com variants forward paramString; the others pass an empty string.
   */
  @Override
  public void sendtoDeskMessage(ECMessage paramECMessage, ECDeskManager.OnSendDeskMessageListener paramOnSendDeskMessageListener)
  {
    sendKfMessage(paramECMessage, "", true, paramOnSendDeskMessageListener);
  }

  @Override
  public void sendtoDeskMessageCom(ECMessage paramECMessage, String paramString, ECDeskManager.OnSendDeskMessageListener paramOnSendDeskMessageListener)
  {
    sendKfMessage(paramECMessage, paramString, true, paramOnSendDeskMessageListener);
  }

  @Override
  public void sendtoUserMessage(ECMessage paramECMessage, ECDeskManager.OnSendUserMessageListener paramOnSendUserMessageListener)
  {
    sendKfMessage(paramECMessage, "", false, paramOnSendUserMessageListener);
  }

  @Override
  public void sendtoUserMessageCom(ECMessage paramECMessage, String paramString, ECDeskManager.OnSendUserMessageListener paramOnSendUserMessageListener)
  {
    sendKfMessage(paramECMessage, paramString, false, paramOnSendUserMessageListener);
  }

  /**
   * A RemoteException is only printed; the caller gets no signal.
   */
  @Override
  public void setCurrentAgentId(String agentId) {
    try {
      this.remoteService.setAgentId(agentId);
      return;
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Failures are posted through PriorityConsultationErrorNotifier after 500 ms on the UI thread.
   */
  @Override
  public void startConsultation(final String userId, int transfer, int priority, final String serviceId, String content,  final ECDeskManager.OnStartConsultationListener listen){
    int i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.submitConsultation(userId,transfer,priority,serviceId,content));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback(userId, listen));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on startConsultation");
    }
    if (listen != null) {
      final ECError error = StringUtils.toError(i);
      ECHandlerHelper.postDelayedRunnOnUI(new StartConsultationErrorNotifier(this,listen,error,userId), 500L);
      Logger.log(TAG, "notify ui success");
    }
  }

  /**
   * channel fills the transfer position and a fixed value fills the priority position of the
   * remote call. Failures use StartConsultationErrorNotifier, also after 500 ms.
   */
  @Override
  public void startConsultation(final String userId, int channel, final String serviceId, String content, final ECDeskManager.OnStartConsultationListener listen){
    int i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.submitConsultation(userId, channel, 38388, serviceId, content));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback(userId, listen));
        return ;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on startConsultation");
    }
    if (listen != null) {
      final ECError error = StringUtils.toError(i);
      ECHandlerHelper.postDelayedRunnOnUI(new StartConsultationErrorNotifier(this, listen, error,userId), 500L);
      Logger.log(TAG, "notify ui success");
    }
  }

  @Override
  public void startConsultation(String userId, final OnStartConsultationListener listen) {
    // Does nothing in this implementation.
  }

  /**
   * Null or empty params fail at once with code 170002, synchronously and without calling the
   * service. Other failures are posted to the UI thread after 500 ms.
   */
  @Override
  public void submitSatisfaction(final String params, final ECDeskManager.OnSubmitSatisfactionListener paramOnSubmitSatisfactionListener){
    int i;
    if (StringUtils.isNullOrEmpty(params)) {
      Logger.log(TAG, "[submitSatisfaction] submitSatisfaction is null or empty");
      if (paramOnSubmitSatisfactionListener != null) {
        paramOnSubmitSatisfactionListener.onSubmitSatisfaction(StringUtils.toError(170002), params);
      }
      return;
    }
    i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.leaveConsultation(params));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback(params, paramOnSubmitSatisfactionListener));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on submitSatisfaction");
    }
    if (paramOnSubmitSatisfactionListener != null) {
      final ECError error = StringUtils.toError(i);
      ECHandlerHelper.postDelayedRunnOnUI(new SubmitSatisfactionErrorNotifier(this, paramOnSubmitSatisfactionListener, error,params), 500L);
    }
  }

  /**
   * Action 22 with no payload.
   */
  @Override
  public void userUpGradeService(ECDeskManager.OnUpGradeServiceListener paramOnUpGradeServiceListener) {
    int i = 170013;
    try {
      ActionResult localActionResult = ActionResult.parse(this.remoteService.submitOperationConsultation(22, "","", "", "", "", ""));
      if (localActionResult.isAccepted()) {
        ResultDispatcher.enqueue(localActionResult, new ResultDispatcher.PendingCallback("", paramOnUpGradeServiceListener));
        return;
      }
      i = localActionResult.getCode();
    } catch (RemoteException localRemoteException) {
      Logger.log(TAG, localRemoteException, "get RemoteException on userUpGradeService");
    }
    if(paramOnUpGradeServiceListener !=null)
      paramOnUpGradeServiceListener.onResult(StringUtils.toError(i));
  }

}
