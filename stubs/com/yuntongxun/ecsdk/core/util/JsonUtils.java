// Stub, plain stand-in for the IM SDK, not in the tree: JsonUtils.
package com.yuntongxun.ecsdk.core.util;

import com.yuntongxun.ecsdk.ECMultiDeviceState;
import com.yuntongxun.ecsdk.ECUserState;
import com.yuntongxun.ecsdk.PersonInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Stand-in for the IM SDK JSON helpers (one class for the two names the core imported), which is not in the tree: only the members its callers use. */
public final class JsonUtils {

    public static boolean hasKey(JSONObject obj, String key) {
        return obj != null && obj.has(key) && !obj.isNull(key);
    }

    /**
     * The items of the array under key, each as its JSON text; empty when there is none.
     */
    public static ArrayList<String> parseList(String json, String key) {
        ArrayList<String> items = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                items.add(array.get(i).toString());
            }
        } catch (JSONException e) {
            // malformed: no items
        }
        return items;
    }

    public static PersonInfo parsePersonInfo(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            PersonInfo info = new PersonInfo();
            info.setNickName(obj.optString("nickname", null));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    public static ECUserState[] parseUserStates(String json, boolean self) {
        return new ECUserState[0];
    }

    public static ArrayList<ECMultiDeviceState> parseMultiDeviceStates(String json) {
        return new ArrayList<>();
    }
}
