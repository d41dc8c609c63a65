/*
 * Runs the IM core under Robolectric against a ReplacementServer, whose loopback address is
 * written into ServiceConfig before each test. Each test registers phone accounts through the
 * server's HTTP endpoints with call, then fetches an account's IM login name and password and logs
 * the core in through login. Login's init callback installs a Recorder and a connect listener,
 * which append to the shared received and states lists. Because the server answers on its own
 * threads, await polls those lists while running the main looper. tearDown logs out, uninitialises
 * the device and stops the server, so each test starts from a fresh core and server.
 */
package com.yuntongxun.ecsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvatec.stubserver.ReplacementServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The IM core with its service stand-in against the replacement server: a message one account
 * sends reaches the other's OnChatReceiveListener with the Chat JSON as user data.
 */
@RunWith(RobolectricTestRunner.class)
public class ImPushDeliveryTest {

    /**
     * Created anew for each test on a free port; call and register reach it through getBaseUrl and
     * getAccounts.
     */
    private ReplacementServer server;
    /**
     * Messages passed to Recorder.OnReceivedMessage, in arrival order; tests read index 0 only
     * after await has seen the list non-empty.
     */
    private final List<ECMessage> received = new ArrayList<>();
    /**
     * Every state reported to onConnectState, appended in order, so the last entry is the latest
     * state.
     */
    private final List<ECDevice.ECConnectState> states = new ArrayList<>();
    /**
     * Error code that came with the latest connect state; only the wrong-password test reads it,
     * and it only checks that the code is not 200.
     */
    private int connectCode;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, and the core's address list is replaced with
        // the loopback address and that port, so logins go to this server; it must be set before
        // login runs.
        server = ReplacementServer.start(0);
        ServiceConfig.SERVER_ADDRESSES = new String[]{"127.0.0.1:" + server.getPort()};
    }

    @After
    public void tearDown() {
        // The device is logged out and uninitialised before the server stops, so the next test
        // does not start with this test's device still signed in.
        ECDevice.logout(() -> { });
        ECDevice.unInitial();
        server.stop();
    }

    @Test
    public void messageFromOneAccountReachesTheOthersListener() throws Exception {
        JsonObject sender = register("13800000001");
        JsonObject receiver = register("13800000002");
        int receiverId = receiver.get("user_id").getAsInt();
        connect(receiver);
        // connect only waited for CONNECT_SUCCESS to appear somewhere in states; this checks that
        // it is also the latest state.
        assertEquals(ECDevice.ECConnectState.CONNECT_SUCCESS, states.get(states.size() - 1));

        JsonObject message = new JsonObject();
        message.addProperty("to_account_id", receiverId);
        message.addProperty("message", "你好");
        message.addProperty("type", 0);
        // The send goes over HTTP with the sender's session header, not through the IM core, so
        // the receiver's listener only fires if the server pushes the message to the connected
        // core.
        JsonObject answer = call("POST", "/show/v1/message/send/private/message/server", sender, message.toString());
        assertEquals("success", answer.getAsJsonObject("data").get("result").getAsString());

        // Delivery arrives on the server's threads, so the test polls until Recorder has stored a
        // message.
        await(() -> !received.isEmpty());
        ECMessage got = received.get(0);
        assertEquals("你好", ((ECTextMessageBody) got.getBody()).getMessage());
        // The user data must parse as a JSON object holding receiverUserInfo and senderUserInfo,
        // each with a userId.
        JsonObject chat = new JsonParser().parse(got.getUserData()).getAsJsonObject();
        assertEquals(receiverId, chat.getAsJsonObject("receiverUserInfo").get("userId").getAsInt());
        assertEquals(sender.get("user_id").getAsInt(), chat.getAsJsonObject("senderUserInfo").get("userId").getAsInt());
    }

    @Test
    public void messageSentWhileOfflineArrivesAfterLogin() throws Exception {
        JsonObject sender = register("13800000006");
        JsonObject receiver = register("13800000007");
        JsonObject message = new JsonObject();
        message.addProperty("to_account_id", receiver.get("user_id").getAsInt());
        message.addProperty("message", "在吗");
        call("POST", "/show/v1/message/send/private/message/server", sender, message.toString());

        connect(receiver);
        await(() -> !received.isEmpty());
        assertEquals("在吗", ((ECTextMessageBody) received.get(0).getBody()).getMessage());
    }

    @Test
    public void wrongImPasswordFailsTheConnection() throws Exception {
        JsonObject user = register("13800000003");
        login(cloudAccount(user).get("sip_username").getAsString(), "wrong");
        await(() -> states.contains(ECDevice.ECConnectState.CONNECT_FAILED));
        assertTrue(connectCode != 200);
    }

    @Test
    public void emptyMessageIsRefused() throws Exception {
        JsonObject sender = register("13800000004");
        JsonObject receiver = register("13800000005");
        JsonObject message = new JsonObject();
        message.addProperty("to_account_id", receiver.get("user_id").getAsInt());
        message.addProperty("message", "  ");
        JsonObject answer = call("POST", "/show/v1/message/send/private/message/server", sender, message.toString());
        assertEquals(10006, answer.get("code").getAsInt());
    }

    /**
     * The cloud account's sip_password is passed through PasswordCodec.decode before login; the
     * method then blocks until CONNECT_SUCCESS is among the states.
     */
    private void connect(JsonObject user) throws Exception {
        JsonObject cloud = cloudAccount(user);
        login(cloud.get("sip_username").getAsString(), com.zaltatro.dalvatec.login.PasswordCodec.decode(cloud.get("sip_password").getAsString()));
        await(() -> states.contains(ECDevice.ECConnectState.CONNECT_SUCCESS));
    }

    /**
     * Returns once initial is called, without waiting; callers wait on states instead. Listeners
     * are set and login is started inside onInitialized, so they are in place before any connect
     * state can be reported.
     */
    private void login(String user, String password) {
        ECDevice.initial(RuntimeEnvironment.getApplication(), new ECDevice.InitListener() {
            @Override
            public void onInitialized() {
                ECDevice.setOnChatReceiveListener(new Recorder());
                ECDevice.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {
                    @Override
                    public void onConnect() {
                    }

                    @Override
                    public void onConnectState(ECDevice.ECConnectState state, ECError error) {
                        states.add(state);
                        connectCode = error.errorCode;
                    }

                    @Override
                    public void onDisconnect(ECError error) {
                    }
                });
                ECInitParams params = ECInitParams.createParams();
                params.setUserid(user);
                params.setPwd(password);
                params.setMode(ECInitParams.LoginMode.FORCE_LOGIN);
                params.setAuthType(ECInitParams.LoginAuthType.PASSWORD_AUTH);
                // FORCE_LOGIN with PASSWORD_AUTH; validate must pass before login is attempted.
                assertTrue(params.validate());
                ECDevice.login(params);
            }

            @Override
            public void onError(Exception exception) {
                // An init failure is rethrown from the callback as an AssertionError.
                throw new AssertionError(exception);
            }
        });
    }

    /**
     * The code the server sends to contact is read back from the server's account store, then used
     * to register with the password "secret". Returns the reply's data object, which holds
     * session_id and user_id.
     */
    private JsonObject register(String contact) throws Exception {
        JsonObject code = new JsonObject();
        code.addProperty("contact", contact);
        call("POST", "/show/v1/checking/sendcode/tel", null, code.toString());
        JsonObject registration = new JsonObject();
        registration.addProperty("contact", contact);
        registration.addProperty("check_code", server.getAccounts().sentCode(contact));
        registration.addProperty("password", "secret");
        return call("POST", "/show/v1/registration/tel", null, registration.toString()).getAsJsonObject("data");
    }

    private JsonObject cloudAccount(JsonObject user) throws Exception {
        // A session-authenticated GET; its data holds sip_username and sip_password for the IM
        // login.
        return call("GET", "/show/v1/cloud_account/" + user.get("user_id").getAsInt(), user, null).getAsJsonObject("data");
    }

    /**
     * Waits for the IM service stand-in, which works on its own threads, running the main looper
     * in between.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline. Each pass sleeps 20 ms so the server threads can progress, then
        // runs whatever the main looper has queued, so callbacks posted there are delivered.
        long end = System.currentTimeMillis() + 10000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private JsonObject call(String method, String path, JsonObject session, String body) throws Exception {
        // The path's leading slash is dropped before it is appended to getBaseUrl, matching the
        // slash-less paths TestAccounts appends to the same base.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path.substring(1)).openConnection();
        connection.setRequestMethod(method);
        if (session != null) {
            connection.setRequestProperty("X-Session-ID", session.get("session_id").getAsString());
        }
        // Only POST callers pass a body; cloudAccount passes null, so no output stream is opened
        // for its GET.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Replies with status 400 or above are read from the error stream, so refusals such as
        // code 10006 still come back as parsed JSON instead of making getInputStream throw.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        in.transferTo(text);
        return new JsonParser().parse(text.toString("UTF-8")).getAsJsonObject();
    }

    /**
     * Of all the callbacks, only OnReceivedMessage stores anything; the others are left empty.
     */
    private final class Recorder implements OnChatReceiveListener {
        @Override
        public void OnReceivedMessage(ECMessage message) {
            received.add(message);
        }

        @Override
        public void onReceiveMessageNotify(ECMessageNotify notify) {
        }

        @Override
        public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice) {
        }

        @Override
        public void onOfflineMessageCount(int count) {
        }

        @Override
        public int onGetOfflineMessage() {
            return -1;
        }

        @Override
        public void onReceiveOfflineMessage(List<ECMessage> messages) {
        }

        @Override
        public void onReceiveOfflineMessageCompletion() {
        }

        @Override
        public void onServicePersonVersion(int version) {
        }

        @Override
        public void onReceiveDeskMessage(ECMessage message) {
        }

        @Override
        public void onSoftVersion(String version, int mode) {
        }
    }
}
