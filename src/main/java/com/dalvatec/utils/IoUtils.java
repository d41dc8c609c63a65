package com.dalvatec.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, readers and responses without letting a failure to close escape.
 */
public class IoUtils {

    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            close(closeable);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
