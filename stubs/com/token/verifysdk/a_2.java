// Stub, plain stand-in for the slide-captcha SDK (private, not served; only these names of it are known): its page in a WebView, whose script reports back.
package com.token.verifysdk;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Stub (plain stand-in): a() is the SDK's single instance; a(context, url, listener) gives the
 * WebView of the slide page at url. The page reports through the script object "verifySdk":
 * onResult(code, msg) when the slide is done, onClose() when it is closed.
 */
public class a_2 {

    /**
     * a(): the page was closed; a(code, msg): the slide's result.
     */
    public interface a_3 {
        void a();

        void a(String code, String msg);
    }

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public WebView a(Context context, String url, final a_3 listener) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onResult(String code, String msg) {
                listener.a(code, msg);
            }

            @JavascriptInterface
            public void onClose() {
                listener.a();
            }
        }, "verifySdk");
        webView.loadUrl(url);
        return webView;
    }
}
