/*
 * A null array or null entries are skipped. Each IOException is swallowed, so one failing close
 * does not stop the rest from closing.
 */
package com.zaltatro.dalvatec.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流, 忽略异常
 */
public class CloseUtils {

    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
