// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: c_2.
package cn.jpush.android.data;

/** Stand-in for the JPush SDK notification message (its Android client is not served): only the members its callers use. */
public class c_2 {
    public String c;
    public String d;
    public boolean e;
    public int f_3;
    public int g;
    public boolean h;
    public String m;
    public int r;

    public boolean a() {
        return false;
    }
}
