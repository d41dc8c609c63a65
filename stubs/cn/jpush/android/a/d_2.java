// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: d_2.
package cn.jpush.android.a;

import java.util.LinkedList;

/** Stand-in for the JPush SDK queue of shown notification ids (its Android client is not served): only the members its callers use. */
public final class d_2 {
    private static final LinkedList<Integer> IDS = new LinkedList<>();

    public static synchronized Integer a() {
        Integer id = IDS.poll();
        return id == null ? 0 : id;
    }

    public static synchronized void a(int id) {
        IDS.add(id);
    }

    public static synchronized boolean b(int id) {
        return IDS.contains(id);
    }

    public static synchronized int b() {
        return IDS.size();
    }
}
