package com.zaltatro.dalvatec.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * API < 17 中并没有View.generateViewId方法，因此需要保证id不冲突
 */

public class ViewIdGenerator {
    /**
     * Starts at 1, so the first id returned below API 17 is 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generateId() {
        if (Build.VERSION.SDK_INT < 17) {
            for (;;) {
                final int result = idCounter.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                // Example: with the counter at 0x00FFFFFF, the call returns 16777215 and stores 1.
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // compareAndSet fails if another thread moved the counter after get. The loop then
                // retries, so no two callers get the same id.
                if (idCounter.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            // API 17 及以上直接调用系统方法
            return View.generateViewId();
        }
    }
}
