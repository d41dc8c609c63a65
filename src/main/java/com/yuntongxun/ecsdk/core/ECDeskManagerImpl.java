/*
 * Turns desk operations into calls on IDeskService: most agent operations go through
 * submitOperationConsultation as an operation number plus optional JSON, while messages,
 * consultations, satisfaction and agent commands use separate service methods. Replies are parsed
 * with ActionResult.parse; an accepted one is queued in ResultDispatcher as a PendingCallback
 * pairing the listener with a payload such as the message, a user name, the command type or an
 * empty string. The static notify* methods take such entries, or their parts, with a result code
 * and post a notifier to the UI thread. The constructor registers the callback; release must come
 * last, since it nulls the service the request methods use.
 */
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
  /**
   * Set by setChatReceiveListener and cleared by release; it is package-visible, so classes in
   * this package can read it.
   */
  OnChatReceiveListener chatReceiveListener;
  /**
   * Built once per manager around this instance; as a final field it lets release unregister the
   * exact object the constructor registered.
   */
  protected final IDeskCallback callback = new DeskEventDispatcher(this);
  /**
   * Becomes null only in release; the request methods call it without a null check.
   */
  private IDeskService remoteService;

  public ECDeskManagerImpl(IDeskService service)
  {
    this.remoteService = service;

    // Checked after assignment but before registerCallback, so a null service fails at once with
    // IllegalArgumentException instead of a NullPointerException on registration.
    if (this.remoteService == null) {
      throw new IllegalArgumentException("IDeskService null");
    }

    try
    {
      this.remoteService.registerCallback(this.callback);
    }
    catch (RemoteException e)
    {
      // A failed registration is only logged; the manager is still built and can send requests,
      // but no callback is registered with the service.
      Logger.log(TAG, e, "get RemoteException setCallback ");
    }
  }

  /**
   * Shared by the four send methods: sendtoDesk* pass true, sendtoUser* pass false. agentId is
   * passed through unchanged. Throws IllegalArgumentException when the message or its receiver is
   * null.
   */
  private void sendKfMessage(ECMessage message, String agentId, boolean toDesk, ECChatManager.OnSendMessageListener listener)
  {
    // Checked before any remote call: a null message or receiver throws instead of being reported
    // to the listener.
    if ((message == null) || (message.getTo() == null)) {
      Logger.log(TAG, "[sendKFMessage]send ECMessage is " + message);
      throw new IllegalArgumentException("ECMessage is null or msg receiver null");
    }
    // Ends up as the service's rejection code, or as 170013 when the remote call throws, the same
    // fallback code the other request methods start from.
    int code;
    try
    {
      ActionResult result = ActionResult.parse(this.remoteService.sendMessage(message, agentId, toDesk));
      if (result.isAccepted()) {
        // The message itself is the payload, so notifySendMessageResult can later set its status;
        // the listener is not called on this path.
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback(message, listener));
        return;
      }
      code = result.getCode();
    }
    catch (RemoteException e)
    {
      // Only this path gives the message a new id, built from 170013 and
      // StringUtils.currentTime(); a rejected request keeps the id it already had.
      code = 170013;
      Logger.log(TAG, e, "get RemoteException on sendMessage");
      message.setMsgId(MessageIdUtil.buildMsgId(170013L + StringUtils.currentTime()));
    }

    // Reached by both a rejection and a RemoteException, so the message is marked FAILED before
    // the listener hears of it.
    message.setMsgStatus(ECMessage.MessageStatus.FAILED);
    if (listener != null)
    {
      // Called synchronously on the caller's thread, whereas an accepted send is reported through
      // notifySendMessageResult on the UI thread.
      listener.onSendMessageComplete(StringUtils.toError(code), message);
    }
  }

  // Marks the message by the result code (200 is success) and notifies the listener on the UI thread.
  static void notifySendMessageResult(ECDeskManagerImpl manager, int code, ResultDispatcher.PendingCallback pending)
  {
    // Both casts depend on the PendingCallback built in sendKfMessage; an entry with another
    // payload or listener type would throw ClassCastException.
    ECChatManager.OnSendMessageListener listener = (ECChatManager.OnSendMessageListener) pending.listener;
    ECMessage message = (ECMessage) pending.payload;
    if (message != null) {
      // Only 200 counts as success: code 200 gives SUCCESS, while 170013 or any other code gives
      // FAILED.
      message.setMsgStatus(code == 200 ? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
    }
    ECHandlerHelper.postRunnOnUI(new SendMessageNotifier(manager, listener, code, message));
  }

  /**
   * Unlike the PendingCallback-based notifiers, this method and the next two receive the listener
   * and its argument directly and pass the raw code on.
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
    // Converts the code to an ECError first and reuses the notifier that submitSatisfaction posts
    // for its immediate failures.
    ECHandlerHelper.postRunnOnUI(new SubmitSatisfactionErrorNotifier(manager, listener, StringUtils.toError(code), params));
  }

  static void notifyAgentCommandResult(ECDeskManagerImpl manager, int code, ResultDispatcher.PendingCallback pending)
  {
    ECDeskManager.OnSendAgentCommandListener listener = (ECDeskManager.OnSendAgentCommandListener) pending.listener;
    // The payload is the ECAgentManagerType that sendAgentCommand stored, so the listener learns
    // which command finished.
    ECDeskManager.ECAgentManagerType type = (ECDeskManager.ECAgentManagerType) pending.payload;
    ECHandlerHelper.postRunnOnUI(new SendAgentCommandNotifier(manager, listener, code, type));
  }

  static void notifyReadyOrNotResult(ECDeskManagerImpl manager, int code, ResultDispatcher.PendingCallback pending)
  {
    // The payload here is the empty string from agentReady or agentNotReady, and it is not read.
    ECDeskManager.OnReadyOrNotListener listener = (ECDeskManager.OnReadyOrNotListener) pending.listener;
    ECHandlerHelper.postRunnOnUI(new ReadyOrNotNotifier(manager, listener, code));
  }

  static void notifyAgentEventResult(ECDeskManagerImpl manager, int code, ResultDispatcher.PendingCallback pending)
  {
    ECDeskManager.OnAgentEventListener listener = (ECDeskManager.OnAgentEventListener) pending.listener;
    ECHandlerHelper.postRunnOnUI(new AgentEventNotifier(manager, listener, code));
  }

  static void notifyAgentWithUserResult(ECDeskManagerImpl manager, int code, ResultDispatcher.PendingCallback pending)
  {
    ECDeskManager.OnAgentWithUserListener listener = (ECDeskManager.OnAgentWithUserListener) pending.listener;
    // The whole pending entry is passed on; its payload is the user name stored by the
    // agent*WithUser methods.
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
   * Sends operation 133 with a JSON object of string values; for example, replyType 1, queueType 2
   * and language "en" give replyType "1", queueType "2" and replyLanguage "en".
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
    // Stays 170013 if the remote call throws; otherwise it is replaced by the rejection code.
    int code = 170013;
    try {
      ActionResult result = ActionResult.parse(this.remoteService.submitOperationConsultation(133, "","", "", "", jsonStr, ""));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback("", listen));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on SetReplyLanguage");
    }
    // A rejection or RemoteException is reported synchronously on the caller's thread, not posted
    // to the UI thread.
    if(listen !=null)
      listen.onResult(StringUtils.toError(code));
  }

  /**
   * A second call does nothing, because remoteService is already null.
   */
  public final void release()
  {
    if (this.remoteService != null) {
      try
      {
        // The fields are cleared only if unregistering succeeds; when it throws, the service and
        // chat listener stay set and a later release tries again.
        this.remoteService.unregisterCallback(this.callback);
        this.chatReceiveListener = null;
        this.remoteService = null;
        return;
      }
      catch (RemoteException e) {
        e.printStackTrace(); }
    }
  }

  public final void setChatReceiveListener(OnChatReceiveListener listener)
  {
    this.chatReceiveListener = listener;
  }

  @Override
  public void agentLogin(String agentId, int serviceCap,String queueType, HashMap dnis, OnAgentEventListener listener) {
    JSONObject agentParams = new JSONObject();
    int code;
    if (dnis != null) {
      // Keys must be Strings or the cast fails during iteration; dnis entries go in first, so the
      // agentId, serviceCap and queueType put below overwrite same-named keys, e.g. a dnis
      // "agentId" of "a1" is replaced by the argument.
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
      // serviceCap is sent as a string, e.g. 3 becomes "3"; queueType is already a string.
      agentParams.put("serviceCap", String.valueOf(serviceCap));
      agentParams.put("queueType", queueType);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String jsonStr = agentParams.toString();
    code = 170013;
    try {
      // Operation 47 carries the JSON in the sixth argument; the other string slots stay empty.
      ActionResult result = ActionResult.parse(this.remoteService.submitOperationConsultation(47, "","", "", "", jsonStr, ""));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback("", listener));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on agentLogin");
    }
    if(listener !=null)
      listener.onAgentResult(StringUtils.toError(code));
  }

  @Override
  public void agentLogout(int queueType, ECDeskManager.OnAgentEventListener listener) {
    JSONObject agentParams = new JSONObject();
    int code;
    try {
      // queueType is put as a JSON number here, while agentQueryQueue and SetReplyLanguage put it
      // as a string.
      agentParams.put("queueType", queueType);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String jsonStr = agentParams.toString();
    code = 170013;
    try {
      ActionResult result = ActionResult.parse(this.remoteService.submitOperationConsultation(49, "","", "", "", jsonStr, ""));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback("", listener));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on agentLogout");
    }
    if(listener !=null)
      listener.onAgentResult(StringUtils.toError(code));
  }

  @Override
  public void agentNotReady(ECDeskManager.OnReadyOrNotListener listener) {
    int code = 170013;
    try {
      // With no parameters the sixth argument is an empty string rather than "{}"; agentReady
      // sends operation 65 the same way.
      ActionResult result = ActionResult.parse(this.remoteService.submitOperationConsultation(66, "","", "", "", "", ""));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback("", listener));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on agentNotReady");
    }
    if(listener !=null)
      listener.onResult(StringUtils.toError(code));
  }

  @Override
  public void agentQueryAgentInfo(String agentId, ECDeskManager.OnGetAgentInfoListener listener) {
    JSONObject agentParams = new JSONObject();
    int code;
    try {
      agentParams.put("agentId", agentId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String jsonStr = agentParams.toString();
    code = 170013;
    try {
      ActionResult result = ActionResult.parse(this.remoteService.submitOperationConsultation(112, "","", "", "", jsonStr, ""));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback("", listener));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on agentQueryAgentInfo");
    }
    // On failure the listener gets null in place of agent info.
    if(listener !=null)
      listener.onResult(StringUtils.toError(code),null);
  }

  @Override
  public void agentQueryQueue(int queueType, ECDeskManager.OnQueryQueueListener listener) {
    JSONObject obj = new JSONObject();
    int code;
    try {
      obj.put("queueType", String.valueOf(queueType));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String jsonStr = obj.toString();
    code = 170013;
    try {
      ActionResult result = ActionResult.parse(this.remoteService.submitOperationConsultation(97, "","", "", "", jsonStr, ""));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback("", listener));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on agentQueryQueue");
    }
    // On failure the queue details are reported as empty strings.
    if(listener !=null)
      listener.onResult(StringUtils.toError(code),"","");
  }

  @Override
  public void agentReady(ECDeskManager.OnReadyOrNotListener listener) {
    int code = 170013;
    try {
      ActionResult result = ActionResult.parse(this.remoteService.submitOperationConsultation(65, "","", "", "", "", ""));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback("", listener));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on agentReady");
    }
    if(listener !=null)
      listener.onResult(StringUtils.toError(code));
  }

  @Override
  public void agentRejectWithUser(String userName, ECDeskManager.OnAgentWithUserListener listener) {
    int code = 170013;
    try {
      // The user name travels in the second argument and is also the pending payload, so the later
      // result names the same user.
      ActionResult result = ActionResult.parse(this.remoteService.submitOperationConsultation(81, userName,"", "", "", "", ""));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback(userName, listener));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on agentRejectWithUser");
    }
    if(listener !=null)
      listener.onResult(StringUtils.toError(code),userName);
  }

  @Override
  public void agentStartWithUser(String userName, String receiver, ECDeskManager.OnAgentWithUserListener listener) {
    int code = 170013;
    try {
      // Operation 67 also sends the receiver in the last argument.
      ActionResult result = ActionResult.parse(this.remoteService.submitOperationConsultation(67, userName,"", "", "", "", receiver));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback(userName, listener));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on agentStartWithUser");
    }
    if(listener !=null)
      listener.onResult(StringUtils.toError(code),userName);
  }

    @Override
  public void agentStartWithUser(String username, String queue, String callinfo, ECDeskManager.OnAgentWithUserListener listen) {
    JSONObject agentParams = new JSONObject();
    int code;
    try {
      // callinfo is sent under the key "chanType" with operation 114, and the user name goes in
      // the second argument.
      agentParams.put("chanType", callinfo);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String jsonStr = agentParams.toString();
    code = 170013;
    try {
      ActionResult result = ActionResult.parse(this.remoteService.submitOperationConsultation(114, username,"", "", "", jsonStr, ""));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback(username, listen));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on agentStartWithUser");
    }
    if(listen !=null)
      listen.onResult(StringUtils.toError(code),username);
  }

  @Override
  public void agentStopWithUser(String userName, ECDeskManager.OnAgentWithUserListener listener) {
    int code = 170013;
    try {
      ActionResult result = ActionResult.parse(this.remoteService.submitOperationConsultation(68, userName,"", "", "", "", ""));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback(userName, listener));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on agentStopWithUser");
    }
    if(listener !=null)
      listener.onResult(StringUtils.toError(code),userName);
  }

  /**
   * Uses the service's own finishConsultation rather than an operation number; params is the
   * pending payload and also the reason handed back on failure.
   */
  @Override
  public void finishConsultation(final String params, final ECDeskManager.OnFinishConsultationListener listener){
    int code = 170013;
    try {
      ActionResult result = ActionResult.parse(this.remoteService.finishConsultation(params));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback(params,listener));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on finishConsultation");
    }
    if (listener != null) {
      final ECError error = StringUtils.toError(code);
      final String reason = params;
      // Failures reach the listener on the UI thread after a 500 ms delay, unlike the agent
      // methods, which call their listener synchronously; the log line is written when the
      // notifier is posted, not when it runs.
      ECHandlerHelper.postDelayedRunnOnUI(new FinishConsultationErrorNotifier(this, listener, error,reason), 500L);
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

  @Override
  public void sendAgentCommand(ECDeskManager.ECAgentManagerType type, String userId, int priority, int reason, String message, ECDeskManager.OnSendAgentCommandListener listener){
    // A null type makes the method return without contacting the service or calling the listener.
    if (type != null) {
      int code = 170013;
      try {
        // The enum constant's name() is what goes over IPC, so renaming a constant changes the
        // command sent.
        ActionResult result = ActionResult.parse(this.remoteService.sendAgentCommand(type.name(), userId, priority, reason, message));
        if (result.isAccepted()) {
          ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback(type, listener));
          return;
        }
        code = result.getCode();
      } catch (RemoteException e) {
        Logger.log(TAG, e, "get RemoteException on sendMessage");
      }
      if (listener != null) {
        listener.onSendAgentCommand(StringUtils.toError(code), type);
        return;
      }
    }
  }

  /**
   * The Com variants forward agentId; the others pass an empty string.
   */
  @Override
  public void sendtoDeskMessage(ECMessage message, ECDeskManager.OnSendDeskMessageListener listener)
  {
    sendKfMessage(message, "", true, listener);
  }

  @Override
  public void sendtoDeskMessageCom(ECMessage message, String agentId, ECDeskManager.OnSendDeskMessageListener listener)
  {
    sendKfMessage(message, agentId, true, listener);
  }

  @Override
  public void sendtoUserMessage(ECMessage message, ECDeskManager.OnSendUserMessageListener listener)
  {
    sendKfMessage(message, "", false, listener);
  }

  @Override
  public void sendtoUserMessageCom(ECMessage message, String agentId, ECDeskManager.OnSendUserMessageListener listener)
  {
    sendKfMessage(message, agentId, false, listener);
  }

  /**
   * A RemoteException is only printed, so the caller cannot tell whether the id was stored.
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
   * Failures are posted to the UI thread after 500 ms, as in finishConsultation; userId is both
   * the pending payload and the value handed back on failure.
   */
  @Override
  public void startConsultation(final String userId, int transfer, int priority, final String serviceId, String content,  final ECDeskManager.OnStartConsultationListener listen){
    int code = 170013;
    try {
      ActionResult result = ActionResult.parse(this.remoteService.submitConsultation(userId,transfer,priority,serviceId,content));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback(userId, listen));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on startConsultation");
    }
    if (listen != null) {
      final ECError error = StringUtils.toError(code);
      ECHandlerHelper.postDelayedRunnOnUI(new StartConsultationErrorNotifier(this,listen,error,userId), 500L);
      Logger.log(TAG, "notify ui success");
    }
  }

  @Override
  public void startConsultation(final String userId, int channel, final String serviceId, String content, final ECDeskManager.OnStartConsultationListener listen){
    int code = 170013;
    try {
      // Where the other overload passes transfer and priority, this one passes channel and the
      // fixed value 38388.
      ActionResult result = ActionResult.parse(this.remoteService.submitConsultation(userId, channel, 38388, serviceId, content));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback(userId, listen));
        return ;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on startConsultation");
    }
    if (listen != null) {
      final ECError error = StringUtils.toError(code);
      ECHandlerHelper.postDelayedRunnOnUI(new StartConsultationErrorNotifier(this, listen, error,userId), 500L);
      Logger.log(TAG, "notify ui success");
    }
  }

  @Override
  public void startConsultation(String userId, final OnStartConsultationListener listen) {
    // Does nothing in this implementation.
  }

  @Override
  public void submitSatisfaction(final String params, final ECDeskManager.OnSubmitSatisfactionListener listener){
    int code;
    // Null or empty params are refused with code 170002 before any remote call and reported
    // synchronously; later failures are posted with a 500 ms delay.
    if (StringUtils.isNullOrEmpty(params)) {
      Logger.log(TAG, "[submitSatisfaction] submitSatisfaction is null or empty");
      if (listener != null) {
        listener.onSubmitSatisfaction(StringUtils.toError(170002), params);
      }
      return;
    }
    code = 170013;
    try {
      // The satisfaction text goes to the service's leaveConsultation call.
      ActionResult result = ActionResult.parse(this.remoteService.leaveConsultation(params));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback(params, listener));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on submitSatisfaction");
    }
    if (listener != null) {
      final ECError error = StringUtils.toError(code);
      ECHandlerHelper.postDelayedRunnOnUI(new SubmitSatisfactionErrorNotifier(this, listener, error,params), 500L);
    }
  }

  @Override
  public void userUpGradeService(ECDeskManager.OnUpGradeServiceListener listener) {
    int code = 170013;
    try {
      // Operation 22 takes no parameters; failures reach the listener synchronously.
      ActionResult result = ActionResult.parse(this.remoteService.submitOperationConsultation(22, "","", "", "", "", ""));
      if (result.isAccepted()) {
        ResultDispatcher.enqueue(result, new ResultDispatcher.PendingCallback("", listener));
        return;
      }
      code = result.getCode();
    } catch (RemoteException e) {
      Logger.log(TAG, e, "get RemoteException on userUpGradeService");
    }
    if(listener !=null)
      listener.onResult(StringUtils.toError(code));
  }

}
