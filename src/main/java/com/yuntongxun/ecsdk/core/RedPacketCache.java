/*
 * Keeps process-wide key/value data in one static HashMap and moves the timestamp and token into
 * and out of JSON. restoreRedPacketData copies timestamp and redPacketToken from a JSON string
 * into the map. buildRedPacketData writes them back out together with the session's user name and
 * app id. isExpired compares the cached timestamp against a time the caller supplies. String and
 * Boolean values share one map, so each key must be read with the getter that matches how it was
 * stored.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.setup.SessionInfo;
import com.yuntongxun.ecsdk.core.util.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包缓存类.利用HashMap存储数据
 */
public class RedPacketCache {
    private static final String TAG = Logger.tagOf(RedPacketCache.class);
    private static final HashMap<String, Object> CACHE = new HashMap<String, Object>();

    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
     */
    public static final Long EXPIRE_MILLIS = 1000 * 60 * 60 * 24L;

    public static String buildRedPacketData() {
        Logger.debug(TAG, "buildRedPacketData");
        JSONObject result = new JSONObject();
        try {
            result.put("timestamp", ""+getValue("timestamp"));
            // The token is read from the cache key redPacketToken but written under the JSON name
            // imToken.
            result.put("imToken", getValue("redPacketToken"));
            result.put("userName", SessionInfo.getUserName());
            result.put("appId", SessionInfo.getAppId());
        } catch (org.json.JSONException e) {
            Logger.error(TAG, e, "buildRedData");
        }

        return result.toString();
    }

    public static void restoreRedPacketData(String result) {
        // Null or empty input leaves the cache untouched. Keys missing from the JSON keep whatever
        // value was cached before, and malformed JSON only prints a stack trace.
        if (StringUtils.isEmpty(result)) {
            return ;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            String timestamp;
            if (jsonObject.has("timestamp")) {
                timestamp = jsonObject.getString("timestamp");
                RedPacketCache.putString("timestamp", timestamp);          //时间戳
            }

            if (jsonObject.has("redPacketToken")) {
                String redpackettoken = jsonObject.getString("redPacketToken");
                RedPacketCache.putString("redPacketToken", redpackettoken);   //密钥
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putBoolean(String key, Boolean value) {
        Logger.debug(TAG, "putValue set key %s for value %s", key, value);
        CACHE.put(key, value);
    }


    public static void putString(String key, String value) {
        // the value may be a token, so only the key is logged
        Logger.debug(TAG, "putValue set key %s", key);
        CACHE.put(key, value);
    }

    public static boolean isExpired(Long curTime) {
        boolean expired = true;
        // A missing timestamp comes back as "", so the method returns true. A non-numeric
        // timestamp makes parseLong throw NumberFormatException.
        String value = getValue("timestamp");
        if (!StringUtils.isEmpty(value)) {
            Long cacheTime = Long.parseLong(value);
            Logger.debug(TAG, "curTime = " + curTime);
            Logger.debug(TAG, "cacheTime = " + cacheTime);
            // The absolute difference means a timestamp ahead of curTime is checked the same way.
            // Example: a cached 1000 with curTime 86,401,000 gives a difference of 86,400,000,
            // which is not expired. A curTime of 86,401,001 is expired.
            if ((Math.abs(curTime - cacheTime)) <= EXPIRE_MILLIS) {
                expired = false;
            }
        }
        return expired;
    }

    public static String getValue(String key) {
        Logger.debug(TAG, "getValue by key %s", key);
        Object value = CACHE.get(key);
        // A missing key yields an empty string rather than null. A Boolean stored under the key
        // would fail the String cast with ClassCastException.
        if (value == null) {
            return "";
        } else {
            return (String) value;
        }
    }

    public static Boolean getBoolean(String key) {
        Logger.debug(TAG, "get Boolean Value by key is %s", key);
        // Returns null for a missing key, and throws ClassCastException if the key holds a String.
        return (Boolean)CACHE.get(key);
    }


}
