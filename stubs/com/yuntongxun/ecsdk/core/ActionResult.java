// Stub, plain stand-in for the IM SDK, not in the tree: ActionResult.
package com.yuntongxun.ecsdk.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the IM SDK result of a service call, which is not in the tree: the JSON
 * {code, serial, data}. Code 200 means accepted, and the answer comes later under the serial
 * number that ResultDispatcher keys on; any other code is the error.
 */
public final class ActionResult {
    private static final int ACCEPTED = 200;

    private final int code;
    private final int serial;
    private final String data;

    private ActionResult(int code, int serial, String data) {
        this.code = code;
        this.serial = serial;
        this.data = data;
    }

    /**
     * A reply the service accepted: the answer comes later under serial.
     */
    public static String accepted(int serial, String data) {
        return new ActionResult(ACCEPTED, serial, data).toJson();
    }

    public static String error(int code) {
        return new ActionResult(code, -1, null).toJson();
    }

    public static ActionResult parse(String json) {
        if (json == null || json.isEmpty()) {
            return new ActionResult(171000, -1, null);
        }
        try {
            JSONObject obj = new JSONObject(json);
            return new ActionResult(obj.optInt("code", 171000), obj.optInt("serial", -1),
                    obj.has("data") ? obj.getString("data") : null);
        } catch (JSONException e) {
            return new ActionResult(171000, -1, null);
        }
    }

    public boolean isAccepted() {
        return code == ACCEPTED && serial > 0;
    }

    public int getCode() {
        return code;
    }

    public int getSerial() {
        return serial;
    }

    public String getData() {
        return data;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("serial", serial);
            if (data != null) {
                obj.put("data", data);
            }
        } catch (JSONException e) {
            // keys and values are plain
        }
        return obj.toString();
    }
}
