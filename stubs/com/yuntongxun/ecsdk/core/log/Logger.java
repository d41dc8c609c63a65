// Stub, plain stand-in for the IM SDK, not in the tree: Logger.
package com.yuntongxun.ecsdk.core.log;

import android.util.Log;

import java.util.Locale;

/** Stand-in for the IM SDK logger (one class for the four logger names the core imported), which is not in the tree: only the members its callers use. */
public final class Logger {

    public static String tagOf(Class<?> cls) {
        return "ECSDK." + cls.getSimpleName();
    }

    public static String tagFor(Class<?> cls) {
        return tagOf(cls);
    }

    public static String getTag(Class<?> cls) {
        return tagOf(cls);
    }

    public static void debug(String tag, String msg, Object... args) {
        if (DebugConfig.isDebugEnabled()) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void d(String tag, String msg, Object... args) {
        debug(tag, msg, args);
    }

    public static void info(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void info(String tag, Throwable t, String msg, Object... args) {
        Log.i(tag, format(msg, args), t);
    }

    public static void log(String tag, String msg, Object... args) {
        info(tag, msg, args);
    }

    public static void log(String tag, Throwable t, String msg, Object... args) {
        info(tag, t, msg, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void error(String tag, Throwable t, String msg, Object... args) {
        Log.e(tag, format(msg, args), t);
    }

    public static void e(String tag, String msg, Object... args) {
        error(tag, msg, args);
    }

    public static void e(String tag, Throwable t, String msg, Object... args) {
        error(tag, t, msg, args);
    }

    public static void logError(String tag, String msg, Throwable t) {
        error(tag, t, msg);
    }

    public static void logException(String tag, Throwable t, String msg) {
        error(tag, t, msg);
    }

    public static void printErrStackTrace(String tag, Throwable t, String msg) {
        error(tag, t, msg);
    }

    private static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }
}
