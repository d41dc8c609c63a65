/*
 * Drives the header row of a video detail list: a square video player plus like, collect, share,
 * description, music, time and comment-count views bound by ButterKnife. bindVideo fills them from
 * a VideoInfo and keeps that object in videoInfo. The click handlers, the report dialog and the
 * share callback all read videoInfo, so bindVideo must run before any of them. updateStatus and
 * showCommentCount refresh parts of the header later. like, collect, more and share act only when
 * UserSession has a non-empty session id, and they send changes through the shared HomeModel.
 */
package com.zaltatro.dalvatec.home.holder;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.dalvatec.utils.DateUtils2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseShareAction;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.GifDialogs;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.ScreenUtils;
import com.zaltatro.dalvatec.utils.StringUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Locale;

public class ViewDetailHeadViewHolder extends UltimateRecyclerviewViewHolder {

    @BindView(R.id.user_video_play)
    DalvaTecVideoPlayer mVideoView;
    @BindView(R.id.user_video_like)
    TextView likeView;
    @BindView(R.id.user_video_collect)
    TextView collectView;
    @BindView(R.id.user_video_share)
    TextView shareView;
    @BindView(R.id.user_video_desc)
    TextView descView;
    @BindView(R.id.video_comment_hint)
    TextView commentHintView;
    @BindView(R.id.user_video_audio_name)
    TextView audioNameView;
    @BindView(R.id.user_video_create_time)
    TextView createTimeView;
    @BindView(R.id.user_video_comment_num)
    TextView commentNumView;

    @BindView(R.id.user_video_sound_off)
    View soundOffView;
    @BindView(R.id.user_video_sound_on)
    View soundOnView;

    private SimpleDraweeView mVideoCover;
    private ObjectAnimator animator;
    /**
     * Shared HomeModel from ModelManager; report, like, collect, delete and share-count requests
     * all go through it.
     */
    private final HomeModel model;
    /**
     * Last bound video; it is null until bindVideo first runs, and bindVideo uses that null to
     * detect its first call.
     */
    private VideoInfo videoInfo;

    public ViewDetailHeadViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        model= ModelManager.getManager().getModel(getContext(), HomeModel.class);
        // Sizes the player as a square as wide as the screen, e.g. a 1080 px wide screen gives a
        // 1080×1080 player.
        int mWidth = ScreenUtils.getScreenWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth,
                mWidth);
        mVideoView.setLayoutParams(params);
    }

    /**
     * Offers three report reasons and acts on the picked position: 2 opens the report screen,
     * while 1 and 0 submit a report at once with second argument 1 and 2 respectively. Each branch
     * is wrapped so any exception, such as from Integer.valueOf or the call itself, is printed
     * rather than thrown out of the dialog callback.
     */
    private void showReportDialog() {
        DialogFactory.createListDialog().setItems(new String[]{"虚假广告", "色情低俗", "我有话说"})
                .setTracker(new EventTracker() {
                    @Override
                    public void onItemSelected(String str, int position) {
                        switch (position) {
                            case 2:
                                try {
                                    Navigator.showReportDialog((Activity) getContext(), Integer.valueOf(videoInfo.publisher_id), videoInfo.video_id);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                try {
                                    model.submitReport(1, 1, Integer.valueOf(videoInfo.publisher_id), videoInfo.video_id, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 0:
                                try {
                                    model.submitReport(1, 2, Integer.valueOf(videoInfo.publisher_id), videoInfo.video_id, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }).create(getContext()).show();
    }

    public void onPlayStart() {

    }

    /**
     * Switches from the empty hint to the count label; e.g. a count of 5 puts 5 into the label's
     * format.
     */
    public void showCommentCount(int count) {
        commentHintView.setVisibility(View.GONE);
        commentNumView.setVisibility(View.VISIBLE);
        commentNumView.setText(String.format(Locale.getDefault(), "所有%d条评论", count));
    }

    /**
     * The player URL and play tag are set only on the first bind, while videoInfo is still null,
     * so rebinding with newer data refreshes the texts without resetting the player. The play tag
     * is the hash of that first VideoInfo object.
     */
    public void bindVideo(VideoInfo video) {
        if (videoInfo == null) {
            if (mVideoCover == null) {
                mVideoCover = new SimpleDraweeView(getContext());
                mVideoCover.setImageURI(video.cover_url);
            }
            View.OnClickListener listener= new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlayStart();
                    mVideoView.onClick(v);
                }
            };

            mVideoView.setUrl(video.video_url);
            mVideoView.setPlayTag(String.valueOf(video.hashCode()));
        }
        videoInfo = video;
        createTimeView.setText(DateUtils2.formatRelativeTime(video.created_at));

        // like_status and is_collect equal to 1 mark the buttons as selected; any other value
        // shows them unselected.
        likeView.setSelected(video.like_status == 1);
        likeView.setText(String.valueOf(video.like_cnt));
        collectView.setSelected(video.is_collect == 1);
        collectView.setText(String.valueOf(video.collect_num));
        shareView.setText(String.valueOf(video.share_num));
        descView.setText(StringUtils.formatContent(video.content));
        String audioName = video.audio_name;
        // Hides the music label when there is no audio name, so an empty or null name leaves no
        // blank space.
        if (TextUtils.isEmpty(audioName)) {
            audioNameView.setVisibility(View.GONE);
        } else {
            audioNameView.setVisibility(View.VISIBLE);
            audioNameView.setText(audioName);
        }
        VideoInfo.CommentList map = video.comment_list;
        // The count label shows only when new_comment has a positive count, but the number shown
        // is total_comment, not that count; e.g. new_comment.count 3 with total_comment 20 shows
        // 20.
        if (map == null || map.new_comment == null || map.new_comment.count <= 0) {
            commentHintView.setVisibility(View.VISIBLE);
            commentNumView.setVisibility(View.GONE);
        } else {
            commentHintView.setVisibility(View.GONE);
            commentNumView.setVisibility(View.VISIBLE);
            commentNumView.setText(String.format(Locale.getDefault(), "所有%d条评论", videoInfo.total_comment));
        }
    }

    /**
     * Cancels and drops the stored animator if there is one, so a second call does nothing.
     */
    public void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Refreshes counts without rebinding and is ignored until a video has been bound. When given a
     * different object, only like status, collect status and like count are copied into the cached
     * videoInfo, while the labels are drawn straight from the argument.
     */
    public void updateStatus(VideoInfo video) {
        if (videoInfo != null) {
            if (videoInfo != video) {
                videoInfo.like_status = video.like_status;
                videoInfo.is_collect = video.is_collect;
                videoInfo.like_cnt = video.like_cnt;
            }
            likeView.setSelected(video.like_status == 1);
            likeView.setText(String.valueOf(video.like_cnt));
            collectView.setSelected(video.is_collect == 1);
            collectView.setText(String.valueOf(video.collect_num));
            shareView.setText(String.valueOf(video.share_num));
        }
    }

    /**
     * Flips the collect state from the button's current selection, asks the model to apply it with
     * operation code 1, and updates the button right away without waiting for a result; does
     * nothing when logged out.
     */
    @OnClick(R.id.user_video_collect)
    public void collect() {
        if (!TextUtils.isEmpty(UserSession.getSessionId())) {
            boolean collected = !collectView.isSelected();
            model.videoOperation(position, videoInfo, collected, 1);
            collectView.setSelected(collected);
        }
    }

    @OnClick(R.id.user_video_like)
    public void like() {
        if (!TextUtils.isEmpty(UserSession.getSessionId())) {
            // Same pattern as collect, with operation code 0; the like animation plays only when
            // turning a like on.
            boolean like = !likeView.isSelected();
            model.videoOperation(position, videoInfo, like, 0);
            likeView.setSelected(like);
            if (like) {
                GifDialogs.showLikeGif((Activity) getContext());
            }
        }
    }

    /**
     * The video's owner gets a one-item delete menu, anyone else a one-item report menu that leads
     * to showReportDialog; both require a session.
     */
    @OnClick(R.id.user_video_more)
    public void more() {
        if (!TextUtils.isEmpty(UserSession.getSessionId())) {
            if (videoInfo.publisher_id == UserSession.peekUserId()) {
                DialogFactory.createListDialog().setItems(new String[]{"删除"}).setTracker(new EventTracker() {
                    @Override
                    public void onItemSelected(String str, int i) {
                        switch (i) {
                            case 0:
                                // The model closes the screen once the delete has succeeded.
                                model.delVideoShowToast((Activity) getContext(), videoInfo.video_id);
                                return;
                            default:
                                return;
                        }
                    }
                }).create(getContext()).show();
            } else {
                DialogFactory.createListDialog().setItems(new String[]{"举报"}).setTracker(new EventTracker() {
                    @Override
                    public void onItemSelected(String str, int i) {
                        switch (i) {
                            case 0:
                                showReportDialog();
                                return;
                            default:
                                return;
                        }
                    }
                }).create(getContext()).show();
            }
        }
    }

    /**
     * Mutes through PlayerManager's shared instance and swaps to the sound-on view, starting its
     * horizontal scale at 0 so it grows to full width over 300 ms.
     */
    @OnClick(R.id.user_video_sound_off)
    public void onSoundOffClick(View view) {
        view.setVisibility(View.GONE);
        PlayerManager.instance().setNeedMute(true);
        soundOnView.setScaleX(0);
        soundOnView.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(soundOnView, "scaleX", 0f, 1f).setDuration(300).start();
    }

    /**
     * Reverse of onSoundOffClick: unmutes and fades the sound-off view in from transparent over
     * 300 ms.
     */
    @OnClick(R.id.user_video_sound_on)
    public void onSoundOnClick(View view) {
        view.setVisibility(View.GONE);
        PlayerManager.instance().setNeedMute(false);
        soundOffView.setAlpha(0);
        soundOffView.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(soundOffView, "alpha", 0f, 1f).setDuration(300).start();
    }

    /**
     * Shares the bound video to the WEIXIN target. Only a successful share is passed to the model
     * to be counted; failure and cancel do nothing.
     */
    @OnClick(R.id.user_video_share)
    public void share() {
        if (!TextUtils.isEmpty(UserSession.getSessionId())) {
            BaseShareAction action = new BaseShareAction((Activity) getContext());
            action.setShareListener(new BaseShareAction.ShareListener() {
                        @Override
                        public void onSuccess() {
                            model.addVideoShare(videoInfo);
                        }

                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            action.shareVideo(SHARE_MEDIA.WEIXIN, videoInfo);
        }
    }

    /**
     * Opens the music library for the video's audio_id with mode argument 2; unlike the other
     * actions, there is no session check here.
     */
    @OnClick(R.id.user_video_audio_name)
    public void toAudio() {
        Navigator.startMusicLibrary(getContext(), videoInfo.audio_id, 2);
    }
}
