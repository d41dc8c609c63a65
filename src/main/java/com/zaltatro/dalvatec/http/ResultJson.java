package com.zaltatro.dalvatec.http;

/**
 * The envelope of the app server's answers: {"code": ..., "data": ...}.
 */
public class ResultJson<T> {

    public int code;
    public T data;

    public T getData() {
        return data;
    }
}
