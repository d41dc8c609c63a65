/*
 * Bottom sheet offering to share a video to five platforms, report its publisher, or blacklist the
 * publisher after a confirmation. Sharing follows the same path as ShareDetailDialog, with a
 * statistics event recorded on every platform click. Every button closes the sheet. The share row
 * shows only when other_share is 1, and the context is cast to Activity for both sharing and
 * reporting.
 */
package com.zaltatro.dalvatec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseShareAction;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.message.model.IMModel;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 弹出菜单
 */
public class ShareMoreDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private VideoInfo videoInfo;
    private boolean showSharedLayout;
    private SHARE_MEDIA selectedMedia;

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logged before the platform is chosen, so it counts the click even when the video is
            // under review and nothing is shared.
            StatisticsUtils.onEvent(R.string.V120_select_more_share_clik);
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
            // Status 0 blocks sharing with a toast; the dialog closes either way.
            if (videoInfo.status == 0) {
                ToastHelper.showText("你的视频正在审核中，审核通过后即可分享哦！");
            } else {
                new BaseShareAction((Activity) context).shareVideo(selectedMedia, videoInfo);
            }
            dismiss();
        }
    };

    /**
     * Unlike ShareDetailDialog, this constructor leaves nickname untouched.
     */
    public ShareMoreDialog(Context context, VideoInfo videoInfo) {
        super(context, R.style.CircleProgressDialogStyle);
        this.context = context;
        this.videoInfo = videoInfo;
        this.showSharedLayout = videoInfo.other_share == 1;
    }

    public static void showDetail(Context context, VideoInfo videoInfo) {
        new ShareMoreDialog(context, videoInfo).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shared_cancel:
                this.dismiss();
                break;
            case R.id.shared_report:
                // Opens the report dialog with the publisher id passed through Integer.valueOf and
                // the video id, then falls through to dismiss.
                Navigator.showReportDialog((Activity) context, Integer.valueOf(videoInfo.publisher_id), videoInfo.video_id);
                break;
            case R.id.shared_blacklist:
                // The blacklist call and its success statistic run on confirm.
                DialogFactory.createMessageDialog().setSubtitle("加入黑名单后，你将不再收到对方消息，并且互相看不到对方视频了哦!").setTracker(new EventTracker() {

                    @Override
                    public void onConfirm() {
                        StatisticsUtils.onEvent(R.string.V120_select_more_blacklist_success);
                        ModelManager.getManager().getModel(context, IMModel.class).addBlackList(videoInfo.publisher_id);
                    }
                }).setNegativeButton("取消").setPositiveButton("确定").create(getContext()).show();
                break;
        }
        // Every case ends here, so this menu is already gone while the confirmation or report
        // dialog is up.
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_layout);
        findViewById(R.id.shared_cancel).setOnClickListener(this);

        findViewById(R.id.shared_blacklist).setOnClickListener(this);
        findViewById(R.id.shared_report).setOnClickListener(this);
        findViewById(R.id.shared_weibo).setOnClickListener(shareClickListener);
        findViewById(R.id.shared_wechat).setOnClickListener(shareClickListener);
        findViewById(R.id.shared_friends).setOnClickListener(shareClickListener);
        findViewById(R.id.shared_qq).setOnClickListener(shareClickListener);
        findViewById(R.id.shared_zone).setOnClickListener(shareClickListener);

        // Same window setup as ShareDetailDialog: slide animation, full width, content height,
        // bottom gravity.
        Window mWindow = getWindow();
        mWindow.setWindowAnimations(com.zaltatro.dalvatec.R.style.MenuWindowAnim);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        this.setCancelable(true);

        if (!showSharedLayout)
            findViewById(R.id.shared_layout).setVisibility(View.GONE);

    }
}
