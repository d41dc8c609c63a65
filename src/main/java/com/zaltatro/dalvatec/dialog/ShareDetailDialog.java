/*
 * Bottom sheet of actions on one video: share it to five platforms, make it the default video,
 * mark it excellent, or delete it after a confirmation. Platform buttons go to shareClickListener
 * and the other buttons to onClick. Every path ends by dismissing this dialog, and the network
 * calls answer later with a toast. The share row is hidden unless the video's other_share is 1,
 * and the context must be an Activity because sharing casts it.
 */
package com.zaltatro.dalvatec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseShareAction;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.home.entity.SimpleResult;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.RequestMap;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 弹出菜单
 */
public class ShareDetailDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private VideoInfo videoInfo;
    private boolean showSharedLayout;
    /**
     * Set on each platform click; a view id outside the five cases would leave the previous value,
     * or null.
     */
    private SHARE_MEDIA selectedMedia;

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.shared_weibo:
                    selectedMedia = SHARE_MEDIA.SINA;
                    break;
                case R.id.shared_wechat:
                    selectedMedia = SHARE_MEDIA.WEIXIN;
                    break;
                case R.id.shared_friends:
                    selectedMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case R.id.shared_qq:
                    selectedMedia = SHARE_MEDIA.QQ;
                    break;
                case R.id.shared_zone:
                    selectedMedia = SHARE_MEDIA.QZONE;
                    break;
            }
            // A status of 0 only shows the under-review toast; any other status shares to the
            // chosen platform.
            if (videoInfo.status == 0) {
                ToastHelper.showText("你的视频正在审核中，审核通过后即可分享哦！");
            } else {
                new BaseShareAction((Activity) context).shareVideo(selectedMedia, videoInfo);
            }
            dismiss();
        }
    };

    public ShareDetailDialog(Context context, VideoInfo videoInfo) {
        super(context, R.style.CircleProgressDialogStyle);
        this.context = context;
        this.videoInfo = videoInfo;
        // Fills a missing nickname from the account, writing into the caller's VideoInfo object
        // itself, since the field holds the same reference.
        if (this.videoInfo.account != null && this.videoInfo.nickname == null)
            this.videoInfo.nickname = videoInfo.account.getNickname();
        this.showSharedLayout = videoInfo.other_share == 1;
    }

    /**
     * Builds and shows a fresh dialog on each call; nothing is kept between calls.
     */
    public static void showDetail(Context context, VideoInfo videoInfo) {
        new ShareDetailDialog(context, videoInfo).show();
    }

    @Override
    public void onClick(View v) {
        // A new map is made on every click, but only the two server-call cases fill it.
        RequestMap requestMap = new RequestMap();
        switch (v.getId()) {
            case R.id.shared_cancel:
                this.dismiss();
                break;
            case R.id.pop_set_cover:
                requestMap.put("video_id", String.valueOf(videoInfo.video_id));
                // Runs after the video id is put, as in the other request below.
                requestMap.buildToken_datelineParams();
                // The request is enqueued and the dialog is dismissed at the end of onClick
                // without waiting; the toast appears when the response arrives.
                ModelManager.getManager().getModel(context, UserModel.class)
                        .getUserServer()
                        .setDefaultVideo(requestMap)
                        .enqueue(new OkHttpCallback<ResultJson>() {
                            @Override
                            protected void onResponseResult(OkHttpData<ResultJson> data) {
                                if (data.isSuccessful()) {
                                    ToastHelper.showText("设置成功");
                                } else {
                                    // Server error text wins; the generic 设置失败 is shown only when
                                    // that text is null or empty.
                                    if (!TextUtils.isEmpty(data.getErrorText())) {
                                        ToastHelper.showText(data.getErrorText());
                                    } else {
                                        ToastHelper.showText("设置失败");
                                    }
                                }
                            }
                        });
                break;
            case R.id.pop_set_best:
                // This endpoint takes the id under add_video_id, not video_id.
                requestMap.put("add_video_id", String.valueOf(videoInfo.video_id));
                requestMap.buildToken_datelineParams();
                ModelManager.getManager().getModel(context, HomeModel.class)
                        .getHomeServer().setExcellentVideo(requestMap)
                        .enqueue(new OkHttpCallback<SimpleResult>() {
                            @Override
                            protected void onResponseResult(OkHttpData<SimpleResult> data) {
                                if (data.isSuccessful()) {
                                    ToastHelper.showText("设置成功");
                                } else {
                                    if (!TextUtils.isEmpty(data.getErrorText())) {
                                        ToastHelper.showText(data.getErrorText());
                                    } else {
                                        ToastHelper.showText("设置失败");
                                    }
                                }
                            }
                        });
                break;
            case R.id.pop_delete:
                // Deletion runs only from the confirm dialog's onConfirm(). This menu closes at
                // once, whatever the user answers there.
                DialogFactory.createMessageDialog().setSubtitle("是否删除该视频？").setTracker(new EventTracker() {
                    @Override
                    public void onConfirm() {
                        // The id is sent as a string built from video_id.
                        ModelManager.getManager().getModel(context, HomeModel.class)
                                .deletMyWorks(videoInfo.video_id + "");
                    }
                }).create(getContext()).show();
                break;
        }
        // Every case falls through to here, so the menu closes after each action.
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_detail_layout);
        findViewById(R.id.shared_cancel).setOnClickListener(this);
        findViewById(R.id.pop_set_cover).setOnClickListener(this);
        findViewById(R.id.pop_set_best).setOnClickListener(this);
        findViewById(R.id.pop_delete).setOnClickListener(this);

        findViewById(R.id.shared_weibo).setOnClickListener(shareClickListener);
        findViewById(R.id.shared_wechat).setOnClickListener(shareClickListener);
        findViewById(R.id.shared_friends).setOnClickListener(shareClickListener);
        findViewById(R.id.shared_qq).setOnClickListener(shareClickListener);
        findViewById(R.id.shared_zone).setOnClickListener(shareClickListener);

        // The window slides with MenuWindowAnim, and its attributes ask for full width and content
        // height, pinned to the bottom.
        Window mWindow = getWindow();
        mWindow.setWindowAnimations(com.zaltatro.dalvatec.R.style.MenuWindowAnim);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        this.setCancelable(true);

        // Hidden after the listeners are attached, so the platform buttons stay wired but cannot
        // be seen.
        if (!showSharedLayout)
            findViewById(R.id.shared_layout).setVisibility(View.GONE);

    }
}
