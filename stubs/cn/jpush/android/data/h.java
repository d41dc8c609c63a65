// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: h.
package cn.jpush.android.data;

import java.util.List;

/** Stand-in for the JPush SDK rich notification message (its Android client is not served): only the members its callers use. */
public class h extends c_2 {
    public String l;
    public String s;
    public String t;
    public int u;
    public String v;
    public String w;
    public String x;
    public int y;
    public String z;
    public int J;
    public List<String> L;
    public String O;
}
