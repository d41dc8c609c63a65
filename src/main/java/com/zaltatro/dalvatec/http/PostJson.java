package com.zaltatro.dalvatec.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the JSON bodies posted to the app server: carries dateline and token.
 */
public class PostJson {

    public long dateline;
    public String token;

    /**
     * Sets dateline (seconds) and the token over the fields as they are now, so set the other
     * fields first.
     */
    public void bulidToken() {
        dateline = System.currentTimeMillis() / 1000;
        token = null;
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        token = HttpsUtils.getToken(params);
    }
}
