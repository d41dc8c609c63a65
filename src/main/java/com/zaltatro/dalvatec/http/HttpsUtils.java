package com.zaltatro.dalvatec.http;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing and the parsing of partner service answers.
 */
public final class HttpsUtils {

    /**
     * Results of the server's image check on an upload.
     */
    public static final int MACHINE_CHECK_OK = 0;
    public static final int MACHINE_CHECK_WARN = 1;
    public static final int MACHINE_CHECK_ERROR = 2;

    private static final Gson GSON = new Gson();

    private HttpsUtils() {
    }

    /**
     * The token of a set of parameters: the MD5 of "key=value" pairs sorted by key and joined with
     * "&", the token itself left out. Put dateline in before calling.
     */
    public static String getToken(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("token".equals(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the "data" object of a partner service answer into the given class.
     */
    public static <T> T parseKugouData(String body, Class<T> clazz) throws JSONException {
        JSONObject data = new JSONObject(body).getJSONObject("data");
        return GSON.fromJson(data.toString(), clazz);
    }
}
