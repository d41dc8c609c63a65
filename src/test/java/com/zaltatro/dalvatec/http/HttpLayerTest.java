/*
 * Checks the app's HTTP layer end to end against a local ReplacementServer. setUp points
 * DalvaTecHttpManager at the server and builds a Retrofit api from AccountApi with a fresh
 * ModelHandler. Most tests first register an account through sendCode and register, then call
 * login or the account lookup. Results come back as OkHttpData, read either directly through
 * OkHttpCallback.getHttpData or through await, which enqueues the call and pumps the paused main
 * looper until the callback fires. The tests cover a parsed body, server error codes and text, the
 * network error type when the server is down, and a GET answered after the server has stopped.
 */
package com.zaltatro.dalvatec.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvatec.app_framework.model.ModelHandler;
import com.dalvatec.stubserver.ReplacementServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Cache;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    /**
     * The account endpoints as APIService declares them (APIService waits for the entities of
     * the other areas).
     */
    interface AccountApi {
        @POST("show/v1/checking/sendcode/tel")
        Call<Void> sendCode(@Body RequestMap map);

        @POST("/show/v1/registration/tel")
        Call<ResultJson<JsonObject>> register(@Body RequestMap map);

        @POST("/show/v1/login/local")
        Call<ResultJson<JsonObject>> login(@Body RequestMap map);

        /**
         * Unlike the POST endpoints, this GET carries the cache annotation, which
         * cachedGetAnsweredFromCacheSecondTime relies on to get an answer once the server has
         * stopped.
         */
        @Cache(9527)
        @GET("/show/v1/account/{account_id}")
        Call<ResultJson<JsonObject>> ownerAccount(@Path("account_id") int accountId, @Header("X-Session-ID") String sessionId);
    }

    private ReplacementServer server;
    private ModelHandler handler;
    private AccountApi api;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0);
        // The base URL is set before getAppRetrofit builds the Retrofit instance, so the api
        // created from it sends its requests to this server.
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        handler = new ModelHandler();
        api = DalvaTecHttpManager.getManager().getAppRetrofit(handler).create(AccountApi.class);
    }

    @After
    public void tearDown() {
        // Stops the server and quits the handler made in setUp, so each test gets new ones.
        server.stop();
        handler.quit();
    }

    private RequestMap account(String contact, String password) {
        RequestMap map = new RequestMap();
        map.put("contact", contact);
        map.put("password", password);
        // Called once contact and password are in the map; register adds check_code to the
        // returned map after this call.
        map.buildToken_datelineParams();
        return map;
    }

    private JsonObject register(String contact, String password) {
        RequestMap code = new RequestMap();
        code.put("contact", contact);
        code.put("reason", "1");
        // The server records a code for the contact when this send succeeds, and sentCode reads
        // that recorded code back so the register call carries a matching check_code.
        assertTrue(OkHttpCallback.getHttpData(api.sendCode(code)).isSuccessful());
        RequestMap map = account(contact, password);
        map.put("check_code", server.getAccounts().sentCode(contact));
        // Returns the data object of the register reply; tests read user_id and session_id from
        // it.
        return OkHttpCallback.getHttpData(api.register(map)).getBody().getData();
    }

    private static <T> OkHttpData<T> await(Call<T> call) {
        AtomicReference<OkHttpData<T>> result = new AtomicReference<>();
        // Goes through enqueue and the callback's onResponseResult, unlike getHttpData, so the
        // delivery to the main thread is part of what the test covers.
        call.enqueue(new OkHttpCallback<T>() {
            @Override
            protected void onResponseResult(OkHttpData<T> data) {
                result.set(data);
            }
        });
        // the answer comes on an okhttp thread and is posted to the main looper
        ShadowPausedLooper mainLooper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Up to 50 rounds of poll(200) wait for the posted result, about 10 seconds in all, and
        // the loop ends early once the callback has set it. If nothing arrives, null is returned
        // and the caller's first assertion fails on it.
        for (int i = 0; i < 50 && result.get() == null; i++) {
            mainLooper.poll(200);
            // idle runs the message that poll saw arrive, and that is where onResponseResult sets
            // the reference.
            mainLooper.idle();
        }
        return result.get();
    }

    @Test
    public void retrofitCallDeliversParsedBody() {
        // Registering first gives a known user_id to compare with the login reply.
        int userId = register("13800000001", "secret").get("user_id").getAsInt();

        OkHttpData<ResultJson<JsonObject>> data = await(api.login(account("13800000001", "secret")));

        assertTrue(data.isSuccessful());
        assertEquals(userId, data.getBody().getData().get("user_id").getAsInt());
        assertNotNull(data.getBody().getData().get("session_id").getAsString());
    }

    @Test
    public void serverErrorCodeReachesCaller() {
        register("13800000002", "secret");

        OkHttpData<ResultJson<JsonObject>> wrong = OkHttpCallback.getHttpData(api.login(account("13800000002", "wrong")));
        assertFalse(wrong.isSuccessful());
        // The error code and text come from the server's reply body to a wrong password and reach
        // the caller through OkHttpData.
        assertEquals(10005, wrong.getServerCode());
        assertEquals("账号或密码错误", wrong.getErrorText());

        // A session id the server never issued; it still comes back as a server code on
        // OkHttpData, not as a network error.
        OkHttpData<ResultJson<JsonObject>> expired = OkHttpCallback.getHttpData(api.ownerAccount(1001, "stale-session"));
        assertEquals(10101, expired.getServerCode());
    }

    @Test
    public void networkFailureGivesErrorType4097() {
        // With the server stopped before the call, the request cannot connect, which the layer
        // reports as ERROR_TYPE_NETWORK.
        server.stop();

        OkHttpData<ResultJson<JsonObject>> data = await(api.login(account("13800000003", "secret")));

        assertFalse(data.isSuccessful());
        assertEquals(OkHttpData.ERROR_TYPE_NETWORK, data.getErrorType());
    }

    @Test
    public void cachedGetAnsweredFromCacheSecondTime() {
        JsonObject login = register("13800000004", "secret");
        int userId = login.get("user_id").getAsInt();
        String session = login.get("session_id").getAsString();
        // The first lookup reaches the live server and its reply is stored; once the server is
        // stopped on the next line, a successful second answer can only come from that stored
        // reply.
        assertTrue(OkHttpCallback.getHttpData(api.ownerAccount(userId, session)).isSuccessful());
        server.stop();

        OkHttpData<ResultJson<JsonObject>> cached = await(api.ownerAccount(userId, session));

        assertTrue(cached.isSuccessful());
        assertEquals(userId, cached.getBody().getData().get("account_id").getAsInt());
    }
}
