package com.zaltatro.dalvatec.http;

import com.zaltatro.dalvatec.utils.ApiErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that hands the outcome on as an OkHttpData: onResponseResult gets every
 * outcome; by default it calls onResultSuccess or onResultFail. The static getHttpData run a call
 * in place and return the same OkHttpData.
 */
public class OkHttpCallback<T> implements Callback<T> {

    private static final String NETWORK_ERROR_TEXT = "网络连接失败，请检查网络";
    private static final String DATA_ERROR_TEXT = "数据异常，请稍后重试";

    /**
     * The error text when the server gives none.
     */
    private final String failText;

    public OkHttpCallback() {
        this(null);
    }

    public OkHttpCallback(String failText) {
        this.failText = failText;
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        OkHttpData<T> data = toHttpData(response);
        if (!data.isSuccessful() && data.getErrorText() == null) {
            data.replaceErrorText(failText);
        }
        onResponseResult(data);
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        OkHttpData<T> data = new OkHttpData<>();
        checkAndSetErrorInfo(data, t);
        onResponseResult(data);
    }

    protected void onResponseResult(OkHttpData<T> data) {
        if (data.isSuccessful()) {
            onResultSuccess(data);
        } else {
            onResultFail(data);
        }
    }

    protected void onResultSuccess(OkHttpData<T> data) {
    }

    /**
     * By default the error is shown, and an expired session (10101) opens the login page.
     */
    protected void onResultFail(OkHttpData<T> data) {
        ApiErrorHandler.handleError(data, failText);
    }

    /**
     * Runs a Retrofit call on this thread.
     */
    public static <T> OkHttpData<T> getHttpData(Call<T> call) {
        try {
            return toHttpData(call.execute());
        } catch (Exception e) {
            OkHttpData<T> data = new OkHttpData<>();
            checkAndSetErrorInfo(data, e);
            return data;
        }
    }

    /**
     * Runs an okhttp call on this thread; the body is the text of the answer, kept also on
     * failure.
     */
    public static OkHttpData<String> getHttpData(okhttp3.Call call) {
        OkHttpData<String> data = new OkHttpData<>();
        try (okhttp3.Response response = call.execute()) {
            ResponseBody body = response.body();
            String text = body == null ? null : body.string();
            data.setBody(text);
            data.setCode(response.code());
            if (!response.isSuccessful()) {
                setErrorBody(data, text);
            }
        } catch (Exception e) {
            checkAndSetErrorInfo(data, e);
        }
        return data;
    }

    /**
     * Marks data failed by t: an IOException is a network failure (4097), anything else a body
     * that could not be read.
     */
    public static void checkAndSetErrorInfo(OkHttpData data, Throwable t) {
        data.clearCode();
        if (t instanceof IOException) {
            data.setErrorType(OkHttpData.ERROR_TYPE_NETWORK);
            data.replaceErrorText(NETWORK_ERROR_TEXT);
        } else {
            data.setErrorType(OkHttpData.ERROR_TYPE_DATA);
            data.replaceErrorText(DATA_ERROR_TEXT);
        }
    }

    private static <T> OkHttpData<T> toHttpData(Response<T> response) {
        OkHttpData<T> data = new OkHttpData<>();
        data.setCode(response.code());
        if (response.isSuccessful()) {
            data.setBody(response.body());
        } else {
            String text = null;
            try (ResponseBody errorBody = response.errorBody()) {
                text = errorBody == null ? null : errorBody.string();
            } catch (IOException e) {
                // the error body is lost, the code stays
            }
            setErrorBody(data, text);
        }
        return data;
    }

    /**
     * Reads the error body {code, message}.
     */
    private static void setErrorBody(OkHttpData data, String text) {
        data.setErrorInfo(text);
        if (text == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            data.setServerCode(json.optInt("code"));
            String message = json.optString("message", null);
            if (message != null) {
                data.replaceErrorText(message);
            }
        } catch (JSONException e) {
            // not JSON: the server code stays 0
        }
    }
}
