// Stand-in for the Umeng share SDK (not served by Maven Central): sign-in through a platform app.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The real SDK hands sign-in to the platform's app. Here, when that app is installed, the sign-in
 * completes at once with this device's identity on that platform; when it is not, it fails with
 * the SDK's code 2008 (app not installed), as the real SDK does.
 */
public class UMShareAPI {
    /**
     * Umeng common's start looks this field up to tell a share SDK of 7.1.0 or later (one it works
     * with) from an older one, and shows a toast for an older one.
     */
    private static boolean isZyb;

    private UMShareConfig shareConfig = new UMShareConfig();

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void setShareConfig(UMShareConfig config) {
        shareConfig = config;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return ShareAction.isInstalled(activity, platform);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (!isInstall(activity, platform)) {
            listener.onError(platform, 2, new Throwable("错误码：2008 错误信息：没有安装应用"));
            return;
        }
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = platform.name().toLowerCase() + "-" + device;
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("openid", uid);
        data.put("unionid", uid);
        data.put("access_token", UUID.randomUUID().toString());
        data.put("screen_name", uid);
        data.put("gender", "");
        data.put("profile_image_url", "");
        listener.onComplete(platform, 2, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
