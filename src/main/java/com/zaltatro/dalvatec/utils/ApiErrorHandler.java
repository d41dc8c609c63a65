/*
 * Shows a toast for a failed request held in an OkHttpData and, for one parsed API error code,
 * also opens the login screen.
 */
package com.zaltatro.dalvatec.utils;

import android.text.TextUtils;

import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.http.OkHttpData;

import org.json.JSONObject;

public class ApiErrorHandler {

    public static void handleError(OkHttpData data, String msg) {
        if (data == null) return;

        int code = data.getCode();
        // A non-zero code means error info came back. If that info parses as JSON, its "message"
        // replaces msg, and a missing key gives an empty string so no toast appears. Its "code" is
        // also read.
        if (code != 0) {
            String info = data.getErrorInfo();
            int apiCode = 0;
            try {
                JSONObject json = new JSONObject(info);
                msg = json.optString("message");
                apiCode = json.optInt("code");
            } catch (Exception e) {
                // error info is not JSON, keep the given message
            }

            if (!TextUtils.isEmpty(msg)) {
                ToastHelper.showText(msg);
            }

            // Only the value 10101 parsed from the error body opens the login screen, after any
            // toast.
            if (apiCode == 10101) {
                Navigator.startLoginActivity(ContextHolder.getAppContext());
            }
        } else {
            // Code 0 shows the response's own error text; the caller's msg is not used on this
            // path.
            ToastHelper.showText(data.getErrorText());
        }
    }
}
