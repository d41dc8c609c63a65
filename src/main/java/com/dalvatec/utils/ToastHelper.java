/*
 * Shows toasts through one shared, reused Toast, so a new message replaces the visible text
 * instead of queueing behind it. Every public show method funnels into showTextWithDuration, where
 * the actual toast work happens.
 */
package com.dalvatec.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalvatec.draft.ApiProvider;

public class ToastHelper {
    private static Toast toast;
    /**
     * Bound to the main looper so that calls from any thread can be posted there.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean cancelBeforeShow;

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            // Dropping the reference makes the next show build a fresh toast.
            toast = null;
        }
    }

    public static void showResource(final int stringResourceId) {
        showResourceWithDuration(stringResourceId, Toast.LENGTH_SHORT);
    }

    private static void showResourceWithDuration(final int stringResourceId, final int duration) {
        CharSequence text = ApiProvider.getContext().getResources().getText(stringResourceId);
        showTextWithDuration(text.toString(), duration);
    }

    public static void showText(final CharSequence text) {
        showTextWithDuration(text, Toast.LENGTH_SHORT);
    }

    private static void showTextWithDuration(final CharSequence text, final int duration) {
        // Toasts live on the main thread; a call from a worker is posted there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showTextWithDuration(text, duration);
                }
            });
            return;
        }
        if (cancelBeforeShow) {
            cancel();
        }
        // Empty or null text shows nothing, after any cancel above.
        if (TextUtils.isEmpty(text)) return;
        if (toast == null) {
            // Built with the application context from ApiProvider; later calls update the text and
            // duration of this same toast.
            toast = Toast.makeText(ApiProvider.getContext(), text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }

    private static void showFormattedWithDuration(String format, int duration, Object... args) {
        // Uses String.format with the default locale; a bad format throws here, on the calling
        // thread, before any posting.
        showTextWithDuration(String.format(format, args), duration);
    }

    public static void showFormatted(String format, Object... args) {
        showFormattedWithDuration(format, Toast.LENGTH_SHORT, args);
    }

    public static void showLongText(CharSequence text) {
        showTextWithDuration(text, Toast.LENGTH_LONG);
    }
}
