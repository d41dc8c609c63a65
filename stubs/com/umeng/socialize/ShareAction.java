// Stand-in for the Umeng share SDK (not served by Maven Central): a share to a platform app.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * The real SDK hands the media to the platform's app. Here a share succeeds when that app is
 * installed and fails with the SDK's code 2008 (app not installed) when it is not.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private Object media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMEmoji emoji) {
        media = emoji;
        return this;
    }

    public Object getMedia() {
        return media;
    }

    public void share() {
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        if (isInstalled(activity, platform)) {
            callback.onResult(platform);
        } else {
            callback.onError(platform, new Throwable("错误码：2008 错误信息：没有安装应用"));
        }
    }

    static boolean isInstalled(Context context, SHARE_MEDIA platform) {
        if (platform == null || platform.getAppPackage() == null) {
            return platform != null;
        }
        try {
            context.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
