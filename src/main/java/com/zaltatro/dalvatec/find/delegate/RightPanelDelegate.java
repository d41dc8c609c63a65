/*
 * Drives the right-hand action column of a find-page video, where onClick routes taps on share,
 * comment, like and record to their flows. Liking posts an attention request, and a matching
 * response (or server code 10024) calls playDismissAnimation. That method plays a one-shot heart,
 * stops the looping breath animation on the like button, then shows or hides the button by
 * notice_send. bindData must run for each new video before any click, since every click flow reads
 * videoInfo. The comment flow reuses a MessageCount cached in the static
 * CommentDialog.messageCount and fetches one only when that field is null.
 */
package com.zaltatro.dalvatec.find.delegate;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.utils.RecordLauncher;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.dialog.CommentDialog;
import com.zaltatro.dalvatec.dialog.CommentTipsDialog;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.ShareMoreDialog;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.find.entity.AttentionResult;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.home.entity.MessageCount;
import com.zaltatro.dalvatec.home.entity.PostAttention;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGACallback;

import java.util.Locale;

/**
 * 右侧操作栏代理，管理喜欢，评论，分享，录制按钮
 **/
public class RightPanelDelegate implements View.OnClickListener {

    private int panelCount = 3;
    private View rightPanel;
    private ImageView shareButton;
    private ImageView commentButton;
    private ImageView likeButton;
    private View recordButton;
    private SVGAImageView heartView;
    /**
     * Looping pulse on the like button; its end listener restarts it for as long as breathing is
     * true.
     */
    private AnimatorSet breathAnimator;
    @SuppressLint("ResourceType")
    private AnimatorSet dismissAnimator;
    /**
     * Read by the breath animator's end listener; false lets the loop stop after the current cycle
     * ends or is cancelled.
     */
    private boolean breathing = true;
    /**
     * Video bound by bindData; the like, comment and share flows read it, and likeVideo's callback
     * compares its account_id to tell whether the page has moved on.
     */
    private FindVideoInfo videoInfo;
    private final BasePageFragment fragment;
    private final FragmentActivity activity;
    /**
     * Created lazily on the first comment and reused for later videos.
     */
    private CommentDialog messageCountDialog;
    private CommentTipsDialog commentDialog;
    /**
     * Built on the first call to showRecordDialog and reused after that.
     */
    private Dialog likeDialog;
    /**
     * Non-null only while the like guide is on screen, so hideLikeHint writes the preference at
     * most once per showing.
     */
    private View likeHint;

    /**
     * activity comes from the fragment here, so the fragment must already be attached. initViews
     * runs first because the breath animator targets likeButton.
     */
    public RightPanelDelegate(BasePageFragment fragment, View mView) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        initViews(mView);
        initBreathAnimator();
    }

    private void initViews(View view) {
        rightPanel = view.findViewById(R.id.dalvatec_find_right_panel);
        shareButton = view.findViewById(R.id.babu_video_share);
        commentButton = view.findViewById(R.id.babu_video_comment);
        likeButton = view.findViewById(R.id.babu_video_like);
        recordButton = view.findViewById(R.id.babu_video_record);
        heartView = view.findViewById(R.id.babu_find_heart);
        // Playing a single loop makes onFinished fire after one pass, which stops and hides the
        // heart overlay.
        heartView.setLoops(1);
        heartView.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                heartView.stopAnimation();
                heartView.setVisibility(View.GONE);
            }

            @Override
            public void onStep(int i, double v) {

            }

            @Override
            public void onPause() {

            }
        });
        // All four buttons share this delegate as their listener, and onClick tells them apart by
        // view id.
        shareButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    /**
     * Gates the comment dialog on the remaining count. Zero or below shows a toast with the daily
     * maximum and stops. On the first use, while comment_tips still has its default of true, the
     * flag is cleared before the tips dialog opens, and confirming that dialog continues to
     * showCommentDialog. Later calls go straight to showCommentDialog.
     */
    private void handleMessageCount(final MessageCount count) {
        if (count.getCommentableCount() <= 0) {
            ToastHelper.showText(String.format(Locale.getDefault(), "当日%d次评论机会已用完", count.video_comment_max_count));
            return;
        }
        if (PreferenceStore.getBoolean("comment_tips", true)) {
            PreferenceStore.putBoolean("comment_tips", false);
            commentDialog = new CommentTipsDialog(activity, new EventTracker() {
                @Override
                public void onConfirm() {
                    showCommentDialog(count);
                }
            });
            commentDialog.showCommentLimit(count.video_comment_max_count);
            commentDialog.show();
        } else {
            showCommentDialog(count);
        }
    }

    /**
     * Inflates the breath set once and attaches an end listener that makes it loop.
     */
    @SuppressLint("ResourceType")
    private void initBreathAnimator() {
        breathAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.anim
                .babu_anim_like_breath);
        breathAnimator.setTarget(likeButton);
        breathAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Restarting from onAnimationEnd is what makes the pulse loop. Animator.cancel
                // also fires onAnimationEnd, which is why callers clear breathing first.
                if (breathing) {
                    breathAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Shows the heart overlay and replaces the breath loop with the dismiss animation on the like
     * button. breathing is set false before cancel, since cancel fires the end listener, which
     * would otherwise start the loop again. A fresh set is inflated on every call and kept in
     * dismissAnimator so that bindData can cancel it.
     */
    private void playDismissAnimation(final FindVideoInfo info) {
        heartView.setVisibility(View.VISIBLE);
        heartView.startAnimation();
        breathing = false;
        breathAnimator.cancel();
        dismissAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.anim
                .babu_anim_like_dismiss);
        dismissAnimator.setTarget(likeButton);
        dismissAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The liked video's notice_send was just set from is_fan, so the button stays
                // hidden only when is_fan was 1.
                likeButton.setVisibility(info.notice_send == 1 ? View.GONE : View.VISIBLE);
                dismissAnimator = null;

                //未录制过视频时，弹框提示用户先录制
                if (fragment.getModel(HomeModel.class).getCheckBindPhoneCount() == 0 && UserSession
                        .getVideoCount() <= 0) {
                    showRecordDialog();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        dismissAnimator.start();
    }

    /**
     * Refreshes the shared dialog's count before showing it for the currently bound video.
     */
    private void showCommentDialog(MessageCount count) {
        if (messageCountDialog == null) {
            messageCountDialog = new CommentDialog(activity);
        }
        messageCountDialog.setMessageCount(count);
        messageCountDialog.showForFindVideo(videoInfo);
    }

    /**
     * Skipped while the set is running, so a bindData on every page does not restart a cycle
     * midway.
     */
    private void startBreath() {
        if (!breathAnimator.isRunning()) {
            breathing = true;
            breathAnimator.start();
        }
    }


    /**
     * Posts an attention from the current user to the video's account. The response writes is_fan
     * into the captured video even when the page has changed. The UI only reacts when the bound
     * video still has the same account_id. When is_fan and is_noticed are both 1, the chat page
     * opens using the thumbnail logo, or the full logo if the thumbnail is empty.
     */
    private void likeVideo() {
        final PostAttention attention = new PostAttention();
        attention.from_account_id = UserSession.getUserId();
        attention.to_account_id = videoInfo.account_id;
        attention.video_id = videoInfo.getCurrVideoId();

        // Captured so that the response updates the video that was actually liked, not whatever
        // videoInfo points to when it arrives.
        final FindVideoInfo video = videoInfo;
        final HomeModel model = fragment.getModel(HomeModel.class);
        model.getHomeServer().attentionAdd(attention).enqueue(new OkHttpCallback<ResultJson<AttentionResult>>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<AttentionResult>> data) {
                if (data.isSuccessful()) {
                    AttentionResult attentionResult = data.getBody().getData();
                    video.notice_send = attentionResult.is_fan;
                    if (videoInfo != null && video.account_id == videoInfo.account_id) {
                        //关注成功
                        if (attentionResult.is_fan == 1 && attentionResult.is_noticed == 1) {
                            //相互关注时
                            String logo = !TextUtils.isEmpty(video.logo_thumb_image_addr) ? video
                                    .logo_thumb_image_addr : video.logo_image_addr;
                            Navigator.showChatPage((com.dalvatec.app_framework.BaseActivity) fragment.getActivity(), video.account_id, video.nickname, logo, null);
                        }
                        //显示喜欢心形动画
                        playDismissAnimation(video);
                        //关注回调
                        ((HomeInterface) model.getCaller()).onAttentionResult(attention.to_account_id, data);
                    }
                } else {
                    //弹框提示用户先录制
                    if (data.getServerCode() == 10000) {
                        // On failure, server code 10000 opens the record prompt and 10024 still
                        // plays the like animation; any other code does nothing.
                        showRecordDialog();
                    } else if (data.getServerCode() == 10024) {
                        playDismissAnimation(video);
                    }
                }
            }
        });
    }

    /**
     * 显示录制Dialog
     */
    private void showRecordDialog() {
        // Returns early unless the model's isShowLikeDialog is true. The dialog is built only on
        // its first showing, and clearShowLikeDialog is called at that moment.
        final HomeModel model = fragment.getModel(HomeModel.class);
        //只提示一次
        if (!model.isShowLikeDialog()){
            return;
        }
        if (likeDialog == null) {
            likeDialog = DialogFactory.createMessageDialog()
                    .setSubtitle("喜欢对方，要先录制视频\nTa才有机会看到你噢~")
                    .setTracker(new EventTracker(){
                        @Override
                        public void onConfirm() {
                            // Confirming starts the same song-choice and record flow as the record
                            // button.
                            RecordLauncher.chooseSongAndRecord(activity);
                        }
                    }).setPositiveButton("去录制").setNegativeButton("知道了")
                    .create(activity);
            model.clearShowLikeDialog();
        }
        likeDialog.show();
    }

    /**
     * Uses the static cache when it is present. Otherwise it fetches the count, stores it in the
     * cache on success and continues to handleMessageCount, or toasts the server's error text on
     * failure.
     */
    private void fetchMessageCount() {
        final MessageCount messageCount = CommentDialog.messageCount;
        if (messageCount == null) {
            fragment.getModel(HomeModel.class).getHomeServer().getMessageCount()
                    .enqueue(new OkHttpCallback<ResultJson<MessageCount>>() {
                        @Override
                        protected void onResponseResult(OkHttpData<ResultJson<MessageCount>> data) {
                            if (data.isSuccessful()) {
                                MessageCount messageCount = data.getBody().getData();
                                CommentDialog.messageCount = messageCount;
                                handleMessageCount(messageCount);
                            } else {
                                ToastHelper.showText(data.getErrorText());
                            }
                        }
                    });
        } else {
            handleMessageCount(messageCount);
        }
    }

    /**
     * Copies the parent's nickname onto the current clip's VideoInfo, because the share dialog
     * receives only that object.
     */
    private void shareVideo() {
        final VideoInfo currVideoInfo = videoInfo.getCurrVideoInfo();
        currVideoInfo.nickname = videoInfo.nickname;
        ShareMoreDialog.showDetail(activity, currVideoInfo);
    }

    /**
     * Writing false means showLikeHint will not reveal the guide again; nulling the reference
     * makes later like taps skip this block.
     */
    private void hideLikeHint() {
        if (likeHint != null) {
            PreferenceStore.putBoolean("babu_like_hint", false);
            likeHint.setVisibility(View.GONE);
            likeHint = null;
        }
    }

    /**
     * 需要时显示喜欢引导。
     */
    public void showLikeHint() {
        // Shown only while babu_like_hint is still at its default of true; the view is looked up
        // in the fragment's layout.
        if (PreferenceStore.getBoolean("babu_like_hint", true)) {
            likeHint = fragment.findViewById(R.id.babu_like_hint);
            likeHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * offset is applied directly as the panel's alpha.
     */
    public void onPageScrolled(float offset) {
        Log.d("PanelLog", "onPageScrolled " + offset);
        rightPanel.setAlpha(offset);
    }

    /**
     * A null info only clears videoInfo and leaves the views as they were.
     */
    public void bindData(FindVideoInfo info) {
        videoInfo = info;
        if (videoInfo != null) {
            // Cancelling fires the dismiss end listener with the previous video, so the visibility
            // set just below for the new video takes effect after it.
            if (dismissAnimator != null) {
                //阻止消失动画隐藏心形喜欢图标
                dismissAnimator.cancel();
                dismissAnimator = null;
            }
            //恢复喜欢图标非隐藏
            likeButton.setVisibility(videoInfo.notice_send == 1 ? View.GONE : View.VISIBLE);
            //更新喜欢引导标示
            if (likeHint != null) {
                likeHint.setVisibility(videoInfo.notice_send != 1 ? View.VISIBLE : View.GONE);
            }
            //恢复喜欢呼吸动画
            if (videoInfo.notice_send != 1) {
                // Videos already at notice_send 1 keep the button hidden and get no pulse.
                startBreath();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id and sends the analytics event after each action; the record button
        // sends none.
        int i = v.getId();
        if (i == R.id.babu_video_share) {
            shareVideo();
            StatisticsUtils.onEvent(R.string.V120_select_more_clik);
        } else if (i == R.id.babu_video_comment) {
            fetchMessageCount();
            StatisticsUtils.onEvent(R.string.V134_select_comment_click);
        } else if (i == R.id.babu_video_like) {
            hideLikeHint();
            likeVideo();
            StatisticsUtils.onEvent(R.string.V100_select_like_click);
        } else if (i == R.id.babu_video_record) {
            RecordLauncher.chooseSongAndRecord(activity);
        }
    }
}
