package com.zaltatro.dalvatec.http;

/**
 * Result of a request handed on by a model: the body on success, otherwise the server code, the
 * error text and the error type of the OkHttpData.
 */
public interface ProtocolCallback<T> {

    void success(T t);

    void fail(int serverCode, String errorText, int errorType);
}
