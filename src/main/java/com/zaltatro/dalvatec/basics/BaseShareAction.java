/*
 * Extends the social share action to send video web pages, images or GIFs, and arbitrary web pages
 * to a chosen platform, with toasts and an optional ShareListener reporting the outcome. The
 * constructor picks the debug or release detail-page base URL and registers platform credentials.
 * Each share method then builds a media object, attaches shareCallback and calls share().
 * shareCallback moves each outcome onto the activity's UI thread before showing a toast and
 * notifying the listener. A missing thumbnail falls back to the launcher icon.
 */
package com.zaltatro.dalvatec.basics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.dalvatec.fresco.ImageCallback;
import com.dalvatec.fresco.ImageLoader;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.AppConfig;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.app.PlatformCredentials;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.waynejo.androidndkgif.GifDecoder;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * ShareAction基类,用于各种分享动作
 */
public class BaseShareAction extends ShareAction {

    /**
     * Read through ContextHolder's application context when the class is first loaded, not per
     * instance.
     */
    private static final String appName = ContextHolder.getAppContext().getString(R.string.app_name);
    private static final String shareText = "我在" + appName + "拍了个很炫酷的音乐视频，快点开看看！";
    public static String shareUrl = "http://share.example/h5/detail.php?id=";
    public static String testShareUrl = "http://share.example/test/detail.php?id=";
    public static String homeShareUrl = "http://share.example/h5/home.php?id=";

    private Activity activity;
    public static String shareDescription = "巴卟巴卟----最真实的真人短视频社交平台";
    private String baseUrl;
    /**
     * Each outcome is posted with runOnUiThread so the toasts and ShareListener calls run on the
     * main thread; when activity is null, nothing is reported.
     */
    UMShareListener shareCallback = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showLongText("分享成功");
                        if(shareListener != null){
                            shareListener.onSuccess();
                        }
                        // The success event is recorded after the listener has run.
                        StatisticsUtils.onEvent(R.string.V120_Whole_video_share);
                    }
                });
            }
        }

        @Override
        public void onError(final SHARE_MEDIA share_media, final Throwable throwable) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(shareListener != null){
                            shareListener.onFailure();
                        }
                        // When the error message contains "2008", the toast names the app by
                        // platform: WEIXIN and WEIXIN_CIRCLE share one name, QQ and QZONE share
                        // another, SINA has its own, and any other platform keeps the generic
                        // fallback. Other errors get a plain failure toast.
                        if (!TextUtils.isEmpty(throwable.getMessage()) && throwable.getMessage().contains("2008")) {
                            String targetApp = "该应用";
                            switch (share_media) {
                                case WEIXIN:
                                case WEIXIN_CIRCLE:
                                    targetApp = "微信";
                                    break;
                                case QQ:
                                case QZONE:
                                    targetApp = "QQ";
                                    break;
                                case SINA:
                                    targetApp = "微博";
                                    break;
                            }
                            ToastHelper.showLongText("分享失败! 未安装" + targetApp);
                        } else {
                            ToastHelper.showLongText("分享失败!");
                        }
                    }
                });
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(shareListener != null){
                            shareListener.onCancel();
                        }
                        ToastHelper.showLongText("分享取消");
                    }
                });
            }
        }
    };
    private ShareListener shareListener;

    /**
     * 获取到Activity对象
     */
    public BaseShareAction(Activity activity) {
        super(activity);
        this.activity = activity;
        // Debug builds link to the test detail page, so the same video id produces a different
        // link in each build type.
        if (AppConfig.isDebug()) {
            baseUrl = testShareUrl;
        } else {
            baseUrl = shareUrl;
        }
        // The QQ_SHARE and WECHAT_OLD credentials are registered on every construction, before any
        // share call on this instance.
        PlatformCredentials qqPlat = DalvaTecApplication.getInstance()
                .getCredentials(PlatformCredentials.PlatformType.QQ_SHARE);
        PlatformConfig.setQQZone(qqPlat.appId, qqPlat.appKey);
        PlatformCredentials weChatPlat = DalvaTecApplication.getInstance()
                .getCredentials(PlatformCredentials.PlatformType.WECHAT_OLD);
        PlatformConfig.setWeixin(weChatPlat.appId, weChatPlat.appKey);

    }

    /**
     * 分享网页
     *
     * @param share_media 目标平台
     */
    private void shareWebPage(SHARE_MEDIA share_media, String nick, int videoId, Bitmap bitmap) {
        String title = nick + "发了一个巴卟巴卟短视频，好想跟ta成为朋友";
        // The video id is appended directly to the base URL; for id 42, the link is baseUrl
        // followed by 42.
        String webUrl = baseUrl + videoId;

        UMImage thumb;
        // A null bitmap, for example a failed cover fetch in shareVideo, falls back to the
        // launcher icon.
        if (bitmap == null) {
            thumb = new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher));
            //压缩格式设置为PNG
            thumb.compressFormat = Bitmap.CompressFormat.PNG;
        } else {
            thumb = new UMImage(activity, bitmap);
        }

        // 定义网页地址
        UMWeb web = new UMWeb(webUrl);
        // 定义标题和缩略图
        web.setTitle(title);
        web.setThumb(thumb);
        web.setDescription(shareDescription);

        // The same callback is attached to every share path, so the outcome handling is identical
        // across media types.
        setPlatform(share_media).setCallback(shareCallback).withMedia(web).share();
    }


    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }


    /**
     * 已废弃,不执行任何操作
     *
     * @param share_media 目标平台
     */
    @Deprecated
    public void shareWithUri(SHARE_MEDIA share_media, long video_id, Uri url) {
    }

    /**
     * 以视频封面为缩略图分享视频网页
     *
     * @param share_media 目标平台
     * @param url         视频播放数据对象
     */
    public void shareVideo(final SHARE_MEDIA share_media, final VideoInfo url) {
        if (url != null) {
            // A null VideoInfo shares nothing. Otherwise the cover is fetched asynchronously, and
            // the share runs on the UI thread once the bitmap arrives.
            ImageLoader.fetchBitmap(new ImageCallback() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareWebPage(share_media, url.nickname, url.video_id, bitmap);
                        }
                    });
                }
            }, Uri.parse(url.cover_url));
        }
    }

    /**
     * 分享单张图片或者GIF
     *
     * @param imageOrGifPath 单张图片或者GIF的地址
     */
    public void shareImage(final SHARE_MEDIA share_media, final String imageOrGifPath) {
        // WEIXIN gets the content as a UMEmoji with a thumbnail built on a background thread;
        // every other platform gets a plain UMImage.
        if (share_media == SHARE_MEDIA.WEIXIN) {
            final UMEmoji umEmji;
            // Paths that start with "http" are treated as remote URLs, and anything else as a
            // local file path.
            if (imageOrGifPath.startsWith("http")) {
                umEmji = new UMEmoji(activity, imageOrGifPath);
            } else {
                umEmji = new UMEmoji(activity, new File(imageOrGifPath));
            }
            // The Glide download below blocks on get(), so it runs on a new thread, and share() is
            // then called from that thread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    File file = null;
                    try {
                        // Integer.MIN_VALUE for width and height asks Glide for the original size;
                        // an interrupted or failed download leaves file null.
                        file = (File) Glide.with(activity).load(
                                imageOrGifPath).downloadOnly(
                                Integer.MIN_VALUE,
                                Integer.MIN_VALUE)
                                .get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                    // 用GIF第一帧作为缩略图,取不到文件时用应用图标
                    if (file != null) {
                        GifDecoder gifDecoder = new GifDecoder();
                        gifDecoder.load(file.getAbsolutePath());
                        // The first frame of the downloaded file becomes the thumbnail.
                        Bitmap bitmap = gifDecoder.frame(0);
                        UMImage umimage = new UMImage(activity, bitmap);
                        umEmji.setThumb(umimage);
                    } else {
                        UMImage umimage = new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(),
                                R.drawable.ic_launcher));
                        umEmji.setThumb(umimage);
                    }
                    setPlatform(share_media).setCallback(shareCallback).withMedia(umEmji).share();
                }
            };
            thread.start();
        } else {
            final UMImage umImage;
            // Non-WEIXIN shares run on the calling thread with no thumbnail step.
            if (imageOrGifPath.startsWith("http")) {
                umImage = new UMImage(activity, imageOrGifPath);
            } else {
                umImage = new UMImage(activity, new File(imageOrGifPath));
            }
            setPlatform(share_media).setCallback(shareCallback).withMedia(umImage).share();
        }
    }

    /**
     * 分享网页，支持图片作为封面
     */
    public void shareWebPageWithBitmap(SHARE_MEDIA share_media, String url,Bitmap thumb,String title) {
        UMImage umThumb;
        // Uses the same launcher-icon fallback as shareWebPage, but the caller supplies the full
        // URL and title instead of a video id.
        if (thumb == null) {
            umThumb = new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher));
            //压缩格式设置为PNG
            umThumb.compressFormat = Bitmap.CompressFormat.PNG;
        } else {
            umThumb = new UMImage(activity, thumb);
        }

        // 定义网页地址
        UMWeb web = new UMWeb(url);
        // 定义标题和缩略图
        web.setTitle(title);
        web.setThumb(umThumb);
        web.setDescription(shareDescription);

        setPlatform(share_media).setCallback(shareCallback).withMedia(web).share();
    }


    /**
     * Called on the UI thread from shareCallback, once per outcome.
     */
    public interface ShareListener{

        void onSuccess();

        void onFailure();

        void onCancel();
    }

}
