/*
 * Shows a web page in a KGWebView once the opening animation ends, using the "URL" intent extra.
 * The extra goes through ApkInstaller.resolveUrl, and that result is loaded when it is non-null;
 * otherwise the raw extra is loaded. Page titles received by the web view are copied into the
 * title bar, and a click on title_back finishes the activity.
 */
package com.zaltatro.dalvatec.home;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.utils.ApkInstaller;
import com.zaltatro.dalvatec.view.KGWebView;
import com.zaltatro.dalvatec.view.TitleBarHelper;

public class BrowserActivity extends BaseDalvatecActivity implements View.OnClickListener {

    private TitleBarHelper titleBar;

    /**
     * Attached in initViewOnAnimEnd only after titleBar is assigned, so the field is ready when
     * titles arrive.
     */
    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {

            super.onReceivedTitle(view, title);
            titleBar.setTitle(title);
        }
    };

    @Override
    public void initViewOnAnimEnd(View view) {

        titleBar = TitleBarHelper.with(this);
        String url = getIntent().getStringExtra("URL");
        String resolvedUrl = ApkInstaller.resolveUrl(url);
        KGWebView mWebView = (KGWebView) findViewById_(R.id.ktv_browser);
        mWebView.setWebChromeClient(chromeClient);
        if (resolvedUrl != null) {
            mWebView.loadUrl(resolvedUrl);
        } else {
            mWebView.loadUrl(url);
        }

    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {

        return inflater.inflate(R.layout.browser, null);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.title_back) {
            finish();
        }
    }

}
