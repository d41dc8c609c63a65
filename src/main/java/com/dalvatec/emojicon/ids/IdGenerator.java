package com.dalvatec.emojicon.ids;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * View ids for API levels without View.generateViewId. Ids stay below 0x00FFFFFF, clear of the
 * ids aapt gives resources.
 */
public class IdGenerator {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public static int nextId() {
        for (;;) {
            int result = NEXT_ID.get();
            int next = result + 1 > 0x00FFFFFF ? 1 : result + 1;
            if (NEXT_ID.compareAndSet(result, next)) {
                return result;
            }
        }
    }
}
