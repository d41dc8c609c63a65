// Stub, plain stand-in for the IM SDK, not in the tree: AidlBinders.
package com.yuntongxun.ecsdk.core.remote;

import android.content.Intent;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECNotifyOptions;
import com.yuntongxun.ecsdk.Parameters;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.core.ActionResult;
import com.yuntongxun.ecsdk.core.CoreEventHandler;
import com.yuntongxun.ecsdk.core.DeskService;
import com.yuntongxun.ecsdk.core.IMService;
import com.yuntongxun.ecsdk.core.ServiceConfig;
import com.yuntongxun.ecsdk.core.ipc.IDeskService;
import com.yuntongxun.ecsdk.core.ipc.IMessagingCallback;
import com.yuntongxun.ecsdk.core.ipc.IMessagingService;
import com.yuntongxun.ecsdk.core.jni.IMNativeInterface;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.service.AppInfo;
import com.yuntongxun.ecsdk.core.service.ICooperateService;
import com.yuntongxun.ecsdk.core.setup.SessionInfo;
import com.yuntongxun.ecsdk.core.setup.YuntxAuthParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IM SDK remote service and its binders (not in the tree). It logs in against
 * the replacement server at ServiceConfig.SERVER_ADDRESSES[0] (POST im/v1/login with the IM user
 * and password), then fetches the pushes the server keeps for that user (GET im/v1/pushes) on
 * its own thread and hands each one, in the push format PushMessageInner parses, to the core
 * through the IM up-call (IMService.onIMServiceCallBack, event 0). The core turns it into an
 * ECMessage and gives it back here (dispatchMessage) for the bound client, whose
 * DispatcherCallbackImpl calls OnChatReceiveListener. Calls the app never makes are answered in
 * the core's own result form (ActionResult, code 170013).
 */
public class AidlBinders {
    private static final String TAG = Logger.tagOf(AidlBinders.class);
    private static final int NOT_SUPPORTED = 170013;
    private static final int LOGGED_IN_ELSEWHERE = 175004;
    private static final int NETWORK_ERROR = 171503;
    private static final long POLL_MILLIS = 300L;

    static final int OPTION_MESSAGE = 2;
    static final int MESSAGE_RECEIVED = 17;

    private static AidlBinders instance;

    private final List<DispatcherCallback> callbacks = new CopyOnWriteArrayList<>();
    private final IMessagingService messagingService = new MessagingService();
    private volatile String token;
    private volatile String userId;
    private volatile Thread poller;
    private String errorMessage = "";

    private AidlBinders() {
    }

    /**
     * One service per process, as the remote service was: it keeps fetching while the client
     * is not bound, and delivers by broadcast then.
     */
    public static synchronized AidlBinders getInstance() {
        if (instance == null) {
            instance = new AidlBinders();
        }
        return instance;
    }

    public IMessagingService getMessagingService() throws RemoteException {
        return messagingService;
    }

    public Object getGroupService() throws RemoteException {
        return null;
    }

    public IDeskService getDeskService() throws RemoteException {
        return AppInfo.getRegistered(DeskService.class);
    }

    public Object getCallService() throws RemoteException {
        return null;
    }

    public Object getCallSetupService() throws RemoteException {
        return null;
    }

    public Object getVideoCaptureService() throws RemoteException {
        return null;
    }

    public Object getMeetingService() throws RemoteException {
        return null;
    }

    public ICooperateService getCooperateService() throws RemoteException {
        return null;
    }

    public boolean supportsCooperate() throws RemoteException {
        return false;
    }

    public boolean supportsMedia() throws RemoteException {
        return false;
    }

    public boolean supportsVideo() throws RemoteException {
        return false;
    }

    public boolean supportsMeeting() throws RemoteException {
        return false;
    }

    public boolean isAvailable() throws RemoteException {
        return true;
    }

    public boolean isOnline() throws RemoteException {
        return token != null;
    }

    public void registerCallback(DispatcherCallback callback) throws RemoteException {
        callbacks.add(callback);
    }

    /**
     * null drops every callback.
     */
    public void unregisterCallback(DispatcherCallback callback) throws RemoteException {
        if (callback == null) {
            callbacks.clear();
        } else {
            callbacks.remove(callback);
        }
    }

    /**
     * Logs in on a worker thread and reports the connect state; true means the request was taken.
     */
    public boolean login(final YuntxAuthParameters parameters) throws RemoteException {
        notifyConnectState(ECDevice.ECConnectState.CONNECTING, 200);
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(parameters);
            }
        }, "im-login").start();
        return true;
    }

    /**
     * One login at a time, so the token kept is the session the server kept last.
     */
    private synchronized void connect(YuntxAuthParameters parameters) {
        JSONObject body = new JSONObject();
        try {
            body.put("userid", parameters.getUserId());
            body.put("pwd", parameters.getPassword());
            body.put("mode", parameters.getMode());
            JSONObject answer = request("POST", "im/v1/login", body.toString());
            if (answer.optInt("code") != OK) {
                fail(answer.optInt("code"), answer.optString("message"));
                return;
            }
            userId = parameters.getUserId();
            token = answer.getJSONObject("data").getString("token");
            SessionInfo.set(userId, baseUrl());
            notifyConnectState(ECDevice.ECConnectState.CONNECT_SUCCESS, 200);
            startPolling(token);
        } catch (IOException | JSONException e) {
            fail(NETWORK_ERROR, String.valueOf(e.getMessage()));
        }
    }

    private void fail(int code, String message) {
        errorMessage = message;
        token = null;
        notifyConnectState(ECDevice.ECConnectState.CONNECT_FAILED, code);
    }

    private void startPolling(final String session) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (session.equals(token)) {
                    try {
                        fetch(session);
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "im-push");
        thread.setDaemon(true);
        poller = thread;
        thread.start();
    }

    /**
     * One fetch of the pushes the server keeps for this user; each goes to the core through the
     * IM up-call, as the native push channel did.
     */
    private void fetch(String session) {
        try {
            JSONObject answer = request("GET", "im/v1/pushes?token=" + session, null);
            if (answer.optInt("code") == LOGGED_IN_ELSEWHERE) {
                synchronized (this) {
                    if (session.equals(token)) {
                        fail(LOGGED_IN_ELSEWHERE, answer.optString("message"));
                    }
                }
                return;
            }
            JSONArray pushes = answer.optJSONArray("data");
            for (int i = 0; pushes != null && i < pushes.length(); i++) {
                JSONObject push = pushes.getJSONObject(i);
                IMNativeInterface.onIMServiceCallBack(0, push.toString(), push.optInt("version"), 0, null);
            }
        } catch (IOException | JSONException e) {
            Logger.warn(TAG, "fetch failed: %s", e.getMessage());
        }
    }

    /**
     * Hands a received message to the bound clients, or by broadcast to the app's ECNotifyReceiver
     * when none is bound.
     */
    public void dispatchMessage(ECMessage message) {
        if (callbacks.isEmpty()) {
            Intent intent = new Intent(ServiceConfig.MESSAGE_ACTION);
            intent.setPackage(AppInfo.getPackageName());
            intent.putExtra("sdk_notify_option_type", OPTION_MESSAGE);
            intent.putExtra("sdk_notify_message_type", MESSAGE_RECEIVED);
            intent.putExtra("sdk_im_message", message);
            AppInfo.getContext().sendBroadcast(intent);
            return;
        }
        for (DispatcherCallback callback : callbacks) {
            try {
                callback.onReceivedMessage(message);
            } catch (RemoteException e) {
                Logger.error(TAG, e, "deliver failed");
            }
        }
    }

    private void notifyConnectState(ECDevice.ECConnectState state, int reason) {
        for (DispatcherCallback callback : callbacks) {
            try {
                callback.onConnectState(state.ordinal(), reason);
            } catch (RemoteException e) {
                Logger.error(TAG, e, "notify connect state failed");
            }
        }
    }

    public int setHttpsPort(int vp, int port, int endpoints) throws RemoteException {
        return 200;
    }

    public int enableSecureTransport(boolean enabled, boolean auth, boolean verify) throws RemoteException {
        return 200;
    }

    public void setSecureTransport(boolean enabled, int pid) throws RemoteException {
    }

    public void setPrivateCloud(String proxy, String config) throws RemoteException {
    }

    public void setCloudEnabled(boolean enabled) throws RemoteException {
    }

    public void setMode(int mode) throws RemoteException {
    }

    public void setDeviceType(String type) throws RemoteException {
    }

    /**
     * The logout request: the session ends here and at the server, and the clients hear onLogout.
     */
    public void setLogoutMode(String mode) throws RemoteException {
        final String session = token;
        token = null;
        userId = null;
        Thread thread = poller;
        if (thread != null) {
            thread.interrupt();
            poller = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    try {
                        request("POST", "im/v1/logout?token=" + session, "{}");
                    } catch (IOException | JSONException e) {
                        Logger.warn(TAG, "logout not sent: %s", e.getMessage());
                    }
                }
                for (DispatcherCallback callback : callbacks) {
                    try {
                        callback.onLogout(200);
                    } catch (RemoteException e) {
                        Logger.error(TAG, e, "notify logout failed");
                    }
                }
            }
        }, "im-logout").start();
    }

    public void setNotifyOptions(ECNotifyOptions options) throws RemoteException {
    }

    public void setPullAllVersionRule(boolean allVersion) throws RemoteException {
    }

    public void setCycleKeepAlive(boolean keepAlive) throws RemoteException {
    }

    public void setAndroidFrontToBack(boolean back) throws RemoteException {
    }

    public String getOnlineMultiDevice() throws RemoteException {
        return ActionResult.error(NOT_SUPPORTED);
    }

    public String setPresence(String type) throws RemoteException {
        return ActionResult.error(NOT_SUPPORTED);
    }

    public String setPersonInfo(PersonInfo info) throws RemoteException {
        return CoreEventHandler.encodePersonInfo(info);
    }

    public String getPersonInfo(String userId) throws RemoteException {
        return CoreEventHandler.getPersonInfo(userId);
    }

    public String setDisturb(String userId, boolean disturb) throws RemoteException {
        return ActionResult.error(NOT_SUPPORTED);
    }

    public String getUsersState(String[] userIds) throws RemoteException {
        return ActionResult.error(NOT_SUPPORTED);
    }

    public String getRegistrationId() throws RemoteException {
        return userId == null ? "" : userId;
    }

    public void reportPushToken(String pushToken) throws RemoteException {
    }

    public String getErrorMessage() throws RemoteException {
        return errorMessage;
    }

    public String getDataMap() throws RemoteException {
        return "";
    }

    private static final int OK = 10000;

    private static String baseUrl() {
        return "http://" + ServiceConfig.SERVER_ADDRESSES[0] + "/";
    }

    /**
     * One call to the server; the answer envelope {code, data|message} whatever the HTTP status.
     */
    private static JSONObject request(String method, String path, String body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while (in != null && (read = in.read(buffer)) != -1) {
                text.write(buffer, 0, read);
            }
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The messaging binder: each call goes to the core's own service-side methods (IMService),
     * which answer in the core's result form. The app sends its chats over HTTP, so none of them
     * is sent through here.
     */
    private static final class MessagingService implements IMessagingService {
        private final List<IMessagingCallback> messagingCallbacks = new CopyOnWriteArrayList<>();

        @Override
        public void registerCallback(IMessagingCallback callback) {
            messagingCallbacks.add(callback);
        }

        @Override
        public void unregisterCallback(IMessagingCallback callback) {
            messagingCallbacks.remove(callback);
        }

        @Override
        public String sendMessage(ECMessage message) {
            return IMService.sendMessage(message);
        }

        @Override
        public void cancelSendMessage(int serial) {
            IMService.cancelSendMessage(serial);
        }

        @Override
        public String deleteMessage(String msgId) {
            return IMService.deleteMessage(msgId);
        }

        @Override
        public String readMessage(String msgId, String userData, int operation) {
            return IMService.operateMessageWithVersion(msgId, userData, operation);
        }

        @Override
        public String revokeMessage(String msgId, int operation) {
            return IMService.operateMessage(msgId, operation);
        }

        @Override
        public String downloadMessage(boolean thumb, ECMessage message) {
            return IMService.transferFile(thumb, message);
        }

        @Override
        public String queryMessageReadStatus(String groupId, String msgId) {
            return IMService.queryMessageReadStatus(groupId, msgId);
        }

        @Override
        public String setSessionToTop(String sessionId, boolean top) {
            return IMService.setContactToTop(sessionId, top);
        }

        @Override
        public String getSessionsOfTop() {
            return IMService.queryTopContact();
        }

        @Override
        public String getRedpacketToken() {
            return IMService.getRedpacketToken();
        }

        @Override
        public String changeVoice(Parameters parameters) {
            return ActionResult.error(NOT_SUPPORTED);
        }

        @Override
        public boolean isRecording() {
            return false;
        }

        @Override
        public String startVoiceRecording(String path) {
            return ActionResult.error(NOT_SUPPORTED);
        }

        @Override
        public boolean stopVoiceRecording() {
            return false;
        }
    }
}
