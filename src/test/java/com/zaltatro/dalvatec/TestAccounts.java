package com.zaltatro.dalvatec;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.stubserver.ReplacementServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.dalvatec.login.PasswordCodec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Accounts made on the replacement server the way a user of another device would: by phone, SMS
 * code and password, through its HTTP endpoints.
 */
public final class TestAccounts {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Registers phone with password (as the app encodes it) and returns the login data
     * {session_id, user_id, account_info}.
     */
    public static JsonObject register(ReplacementServer server, String phone, String password) throws Exception {
        post(server, "show/v1/checking/sendcode/tel", "{\"contact\":\"" + phone + "\",\"reason\":1}");
        String code = server.getAccounts().sentCode(phone);
        return post(server, "show/v1/registration/tel", "{\"contact\":\"" + phone + "\",\"check_code\":\"" + code
                + "\",\"password\":\"" + PasswordCodec.encrypt(password) + "\"}").getAsJsonObject("data");
    }

    /**
     * Registers a phone and keeps its session on this device, as a finished login does.
     */
    public static JsonObject loginOnDevice(ReplacementServer server, String phone) throws Exception {
        JsonObject data = register(server, phone, "secret1");
        PreferenceStore.putBoolean("clear_login_v132", false);
        PreferenceStore.putString("sessionId", data.get("session_id").getAsString());
        PreferenceStore.putInt("userId", data.get("user_id").getAsInt());
        return data;
    }

    /**
     * The HTTP status of a GET made with the given session.
     */
    public static int status(ReplacementServer server, String path, String sessionId) throws Exception {
        Request request = new Request.Builder().url(server.getBaseUrl() + path).header("X-Session-ID", sessionId).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }

    /**
     * Calls path as account's own device would (null: no session): a GET without a body, else
     * method with the JSON body. Answers the parsed reply, a success or the server's refusal.
     */
    public static JsonObject call(ReplacementServer server, JsonObject account, String method, String path, String body) throws Exception {
        Request.Builder request = new Request.Builder().url(server.getBaseUrl() + path);
        if (account != null) {
            request.header("X-Session-ID", account.get("session_id").getAsString());
        }
        if (body != null) {
            request.method(method, RequestBody.create(JSON, body));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    private static JsonObject post(ReplacementServer server, String path, String body) throws Exception {
        Request request = new Request.Builder().url(server.getBaseUrl() + path).post(RequestBody.create(JSON, body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }
}
