package com.zaltatro.dalvatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser's web view: scripts and DOM storage on, links stay inside the view.
 */
public class KGWebView extends WebView {

    public KGWebView(Context context) {
        this(context, null);
    }

    public KGWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
