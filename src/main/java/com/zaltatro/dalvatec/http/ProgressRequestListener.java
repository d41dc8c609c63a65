package com.zaltatro.dalvatec.http;

/**
 * Told of each chunk a ProgressRequestBody writes.
 */
public interface ProgressRequestListener {

    void onRequestProgress(long bytesWritten, long contentLength);
}
