/*
 * Shows the page named by the protocol_url extra in a WebView and exposes this activity to page
 * scripts as a JavaScript object named android. The title bar shows the page's own title once
 * loading ends. Its right button, hidden unless need_share is true, opens a share dialog after the
 * page has sent share data through setShareUrl. Scripts can also open a video's detail view with
 * startPlay or start recording with toRecord; both post to the UI thread because WebView calls
 * bridge methods on a background thread.
 */
package com.zaltatro.dalvatec.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvatec.fresco.ImageCallback;
import com.dalvatec.fresco.ImageLoader;
import com.dalvatec.utils.JsonUtils;
import com.dalvatec.utils.RecordLauncher;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.dialog.WebShareDialog;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.entity.WebShareInfo;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import java.io.File;
import java.util.ArrayList;

public class ProtocolActivity extends BaseDalvatecActivity {
  public static final String PROTOCOL_NAME = "protocol_name";
  public static final String PROTOCOL_URL = "protocol_url";
  /**
   * 是否需要显示分享按钮
   */
  public static final String NEED_SHARE = "need_share";
  /**
   * Placeholder title shown until onPageFinished replaces it with the document title.
   */
  private String mProtocolName = "加载中";
  private String mProtocolUrl;
  private boolean mIsNeedShare;
  /**
   * 分享内容的图片
   */
  private Bitmap mShareBitmap;
  private WebShareInfo info;
  private TitleBarHelper mTitleBarUtils;
  private boolean mHasOpenPlayPage;
  private boolean isLoaded = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      mProtocolUrl = intent.getStringExtra(PROTOCOL_URL);
      mIsNeedShare = intent.getBooleanExtra(NEED_SHARE, false);
    }
    // With no URL there is nothing to show, so the activity closes itself.
    if (mProtocolUrl == null) {
      finish();
    }
  }

  @Override
  public void initViewOnAnimEnd(View contentView) {
    mTitleBarUtils = TitleBarHelper.with(this);
    //如果不需要分享则隐藏分享按钮
    if (!mIsNeedShare) {
      mTitleBarUtils.hideRightView();
    }
    //设置后退图标点击事件
    mTitleBarUtils.setLeftClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {finish();}
    }).setRightClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // info stays null until the page calls setShareUrl, so earlier taps do nothing.
        if (info != null) {
          WebShareDialog dialog = new WebShareDialog(ProtocolActivity.this, info);
          dialog.show();
        }
      }
    }).setTitle(mProtocolName);
    /****************加载网页*********************/
    WebView mWebView = findViewById_(R.id.webView);

    WebSettings settings = mWebView.getSettings();

    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    settings.setDomStorageEnabled(true);
    settings.setBuiltInZoomControls(false);
    settings.setDisplayZoomControls(false);
    settings.setSupportZoom(false);
    settings.setJavaScriptEnabled(true);
    // Pages see the default user agent followed by the package name and a fixed suffix, each
    // joined with File.separator.
    settings.setUserAgentString(settings.getUserAgentString() + File.separator + getApplication().getPackageName() + File.separator + "13640");
    // Only methods annotated with JavascriptInterface can be called by scripts through this name.
    mWebView.addJavascriptInterface(this, "android");
    // This later call overrides the earlier false, so zoom stays supported while both zoom control
    // settings remain off.
    settings.setSupportZoom(true);
    mWebView.setWebViewClient(new WebViewClient() {
      // 页面开始加载时调用这个方法
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Runs for every page start, including same-host links loaded below, so each one shows the
        // loading page again.
        getTipsPageOperation().showLoadingPage();
      }

      // 每个页面在加载完成之后,都会触发这个监听函数,URL是这个页面的地址
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ProtocolActivity.this.isLoaded = true;
        mProtocolName = view.getTitle();
        if (mTitleBarUtils != null)
          mTitleBarUtils.setTitle(mProtocolName);
        if (getTipsPageOperation() != null)
          getTipsPageOperation().hideTipsPage();
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // A load error replaces the loading page with the network error page for the webView.
        getTipsPageOperation().showNetworkErrorPage(R.id.webView);
      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only the protocol's own site opens here, beside the "android" interface; other links go
        // to the browser.
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mProtocolUrl).getHost())) {
          view.loadUrl(url);
        } else {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        // Returning true in both branches keeps WebView from loading links itself. Hosts are
        // compared with TextUtils.equals, so a link on the same host with another scheme or port
        // stays here, and two null hosts count as equal.
        return true;
      }
    });

    // Adding the current milliseconds as a timestamp query makes the address differ on every open.
    mWebView.loadUrl(mProtocolUrl + "?timestamp=" + System.currentTimeMillis());
  }


  @Override
  public View onBaseCreateView(LayoutInflater layoutInflater) {
    View contentView = layoutInflater.inflate(R.layout.activity_protocol, null);
    return contentView;
  }

  @Override
  public void onBaseViewCreate(View contentView, Bundle savedInstanceStatus) {
    super.onBaseViewCreate(contentView, savedInstanceStatus);
    // White status bar behind the light title bar.
    getBarHelper().setStatusBarColor(Color.WHITE);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @JavascriptInterface
  public void setShareUrl(String data) {
    // Parses the page's JSON into share info, then replaces its url with the opened page's address
    // so shares point there.
    info = JsonUtils.fromJson(data, WebShareInfo.class);
    //设置跳转URL
    info.url = mProtocolUrl;
    // The bitmap loads asynchronously: info is usable at once, but imgBtimap is filled only when
    // the callback fires.
    ImageLoader.fetchBitmap(new ImageCallback() {
      @Override
      public void onBitmapLoaded(Bitmap imgBtimap) {info.imgBtimap = imgBtimap;}
    }, Uri.parse(info.image));
  }

  @JavascriptInterface
  public void startPlay(final String videoId, final String videoHash) {
    // Empty or null ids are ignored; Integer.valueOf on the UI thread needs a decimal number.
    if (!TextUtils.isEmpty(videoId)) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          VideoInfo video = new VideoInfo();
          video.video_id = Integer.valueOf(videoId);
          video.video_hash = videoHash;
          // Wraps the one video in a list because showSwitchVideoDetails takes a list.
          ArrayList<VideoInfo> list = new ArrayList<VideoInfo>(0);
          list.add(video);
          Navigator.showSwitchVideoDetails(ProtocolActivity.this, list, true);
        }
      });
    }
  }

  @JavascriptInterface
  public void toRecord() {
    // Bridge calls arrive off the UI thread, so the launch is posted to it.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        RecordLauncher.chooseSongAndRecord(ProtocolActivity.this);
      }
    });
  }
}
