package com.zaltatro.dalvatec.http;

/**
 * The outcome of a request as the app reads it: the HTTP code (success is 2xx), the body, and on
 * failure the server code and message of the error body {code, message}, or an error type when no
 * answer came.
 */
public class OkHttpData<T> {

    /**
     * No answer: the connection failed or timed out.
     */
    public static final int ERROR_TYPE_NETWORK = 4097;
    /**
     * An answer came but could not be read.
     */
    public static final int ERROR_TYPE_DATA = 4098;

    private T body;
    private int code;
    private int serverCode;
    private int errorType;
    private String errorText;
    private String errorInfo;

    public OkHttpData() {
    }

    /**
     * A successful result holding body.
     */
    public OkHttpData(T body) {
        this.body = body;
        this.code = 200;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public T getBody() {
        return body;
    }

    /**
     * The HTTP code, 0 when no answer came.
     */
    public int getCode() {
        return code;
    }

    /**
     * The "code" of the error body.
     */
    public int getServerCode() {
        return serverCode;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getErrorText() {
        return errorText;
    }

    /**
     * The raw error body.
     */
    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * A copy with the same status and another body.
     */
    public <X> OkHttpData<X> replaceBody(X newBody) {
        OkHttpData<X> data = new OkHttpData<>();
        data.copyWithoutBody(this);
        data.body = newBody;
        return data;
    }

    /**
     * Takes the status of other, keeping this body.
     */
    public void copyWithoutBody(OkHttpData other) {
        code = other.code;
        serverCode = other.serverCode;
        errorType = other.errorType;
        errorText = other.errorText;
        errorInfo = other.errorInfo;
    }

    public OkHttpData<T> replaceErrorText(String text) {
        errorText = text;
        return this;
    }

    /**
     * Marks the result failed, for a body that came but is unusable.
     */
    public void clearCode() {
        code = 0;
    }

    void setBody(T body) {
        this.body = body;
    }

    void setCode(int code) {
        this.code = code;
    }

    void setServerCode(int serverCode) {
        this.serverCode = serverCode;
    }

    void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
