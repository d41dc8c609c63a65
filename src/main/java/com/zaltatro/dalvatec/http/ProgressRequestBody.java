/*
 * Streams a file as an okhttp request body in segments of at most 8192 bytes, flushing each
 * segment to the sink before the listener hears the running byte count against the file's length.
 * Progress therefore follows what has been handed on to the sink rather than only what was read
 * from disk.
 */
package com.zaltatro.dalvatec.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A file upload body that reports the bytes written so far to a ProgressRequestListener.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int SEGMENT_SIZE = 8192;

    private final MediaType contentType;
    private final File file;
    private final ProgressRequestListener listener;

    public ProgressRequestBody(MediaType contentType, File file, ProgressRequestListener listener) {
        this.contentType = contentType;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long written = 0;
        try (Source source = Okio.source(file)) {
            long read;
            // Reads straight into the sink's buffer, and the flush pushes that segment out before
            // the callback. For example, a 20000-byte file read in full segments reports 8192,
            // 16384, then 20000, each out of 20000.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                written += read;
                sink.flush();
                listener.onRequestProgress(written, total);
            }
        }
    }
}
