// Stub, plain stand-in: the slide-captcha SDK (private, not served); its obfuscated entry point.
package com.token.verifysdk;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the slide-captcha SDK's entry (a_2.a() is its singleton; a(Context, token,
 * listener) gives the web view that shows the captcha). There is no captcha service here: the
 * view is empty and the listener hears at once that the check did not pass (code "-1").
 */
public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    public WebView a(Context context, String token, final a_3 listener) {
        WebView view = new WebView(context);
        view.post(new Runnable() {
            @Override
            public void run() {
                listener.a("-1", "验证服务不可用");
            }
        });
        return view;
    }

    /**
     * The captcha's listener: a() when it closes, a(code, msg) with its result.
     */
    public interface a_3 {
        void a();

        void a(String code, String msg);
    }
}
