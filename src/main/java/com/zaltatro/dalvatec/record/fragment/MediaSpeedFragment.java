/*
 * Lets the user change the playback speed of a recorded video, either for the whole video or for
 * one clip at a time, and then merges the clips at their chosen speeds. All setup happens in
 * initViewOnAnimEnd. It snapshots the current speeds into segmentSpeeds, sizes the player once
 * layout gives it a height, wires the speed slider and builds the clip list. The clip list's click
 * handler and the mode buttons all drive the one shared player and slider. Speed edits are written
 * straight into the model's MediaObject and its parts, and onBackIntercepted writes the snapshot
 * back. The confirm button checks the total length, then starts a merge whose progress and
 * completion arrive through recorderCallback, which is registered in onResume and unregistered in
 * onPause.
 */
package com.zaltatro.dalvatec.record.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvatec.camera.CameraPreview;
import com.dalvatec.record.edit.DalvaTecPlayer;
import com.dalvatec.record.edit.CoverFrameTask;
import com.dalvatec.record.edit.SegmentAdapter;
import com.dalvatec.record.edit.SegmentItem;
import com.dalvatec.record.video.entity.MediaObject;
import com.dalvatec.record.video.entity.MediaPart;
import com.dalvatec.record.video.model.MediaRecorderInterface;
import com.dalvatec.record.video.widget.VideoSpeedSlider;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.DeviceUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.dialog.LoadingDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.zaltatro.common.player.coolshotplayer.FileSegment;
import com.zaltatro.common.player.coolshotplayer.PlayController;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.dalvatec.record.video.model.DalvaTecMediaPublicModel;
import com.dalvatec.utils.Logger;
import com.zaltatro.dalvatec.utils.ScreenUtils;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 视频编辑,变速管理
 */

public class MediaSpeedFragment extends BaseDalvatecPageFragment implements View.OnClickListener {

    //加速减速, 指示图片
    private ImageView animView;

    //VideoSpeedSlider回调中按选择下标取用的速度数字图片
    private final int[] speedNumberImages = {R.drawable.vedio_speed_number_n4x,  //-4x
            R.drawable.vedio_speed_number_n2x,  //-2x
            R.drawable.vedio_speed_number_1x,  //1x
            R.drawable.vedio_speed_number_2x,  //2x
            R.drawable.vedio_speed_number_4x,  //4x
            R.drawable.vedio_speed_number_6x,  //6x
            R.drawable.vedio_speed_number_8x,  //8x
    };
    //logo区，根据片段对应的变速速度，更新UI
    private final int[] speedSectionImages = {R.drawable.video_speed_sections_img_1x,  //1x
            R.drawable.video_speed_sections_img_1x,  //1x
            R.drawable.video_speed_sections_img_1x,  //1x
            R.drawable.video_speed_sections_img_minus_4x,  //-4x
            R.drawable.video_speed_sections_img_minus_2x,  //-2x
            R.drawable.video_speed_sections_img_2x,  //2x
            R.drawable.video_speed_sections_img_4x,  //4x
            R.drawable.video_speed_sections_img_6x,  //6x
            R.drawable.video_speed_sections_img_8x,  //8x
    };

    //--------------------imageview 区域
    private ImageView coverImage;

    //  ----------------recycleview 区域
    //片段list
    private RecyclerView segmentList;
    //片段adapter
    private SegmentAdapter segmentAdapter;

    // ---------------变速按钮区域
    private int selectedId = R.id.media_speed_all_dalvatec;

    /**
     * 编辑播放类
     */
    private DalvaTecPlayer player;

    /**
     * 片段速度设置类
     */
    private VideoSpeedSlider speedSlider;
    /**
     * 视频片段类
     */
    private MediaObject mediaObject;
    /**
     * 合成进度框
     */
    private LoadingDialog mergeProgressDialog;
    /**
     * 预览进度框
     */
    private LoadingDialog previewProgressDialog;

    //播放控制模块
    private PlayController playController;


    /**
     * 记录个片段的速度
     */
    private PlayController.VIDEO_SPEED[] segmentSpeeds;
    /**
     * 记录总时长的textview
     */
    private TextView hintText;
    /**
     * 监听合成
     */
    MediaRecorderInterface.MediaRecorderCallback recorderCallback = new MediaRecorderInterface.MediaRecorderCallback(this) {

        /**
         * 预览和合成的回调
         * @param mp1 播放控制类
         * @param what what状态
         * @param extra int值
         */
        @Override
        public void onInfo(PlayController mp1, int what, int extra) {
            // Only a what value of 7 is handled: its extra is fed straight into the merge dialog,
            // whose max is 100. Every other what value falls through unhandled.
            switch (what) {
                case 7:
                    Logger.debug("dev", "KPLAYER_INFO_MERGER_PROGRESS : " + extra);
                    if (mergeProgressDialog != null) {
                        mergeProgressDialog.setProgress(extra);
                    }

                    break;
            }
        }

        /**
         * 合成
         * @param mp 播放控制类
         */
        @Override
        public void onMergeCompletion(PlayController mp) {

            // Runs once the merge finishes. It marks the speed edit as applied on the MediaObject,
            // closes the progress dialog and leaves the page, so the edited speeds stay in the
            // model.
            ToastHelper.showText("合成完成");
            mediaObject.speedDone();
            dismissMergeDialog();
            popPageOrFinish();
        }
    };


    /**
     * Shows conversion position over conversion duration as a percentage in the preview dialog,
     * e.g. 2400 of 6000 ms gives 40. It reposts itself every 800 ms on the model's foreground
     * handler for as long as isConverting holds.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (playController != null && previewProgressDialog != null) {
                final float ratio = 1.0f * playController.getConvertPositionMs() / playController.getConvertDurationMs();
                int process = (int) (ratio * 100);
                previewProgressDialog.setProgress(process);
            }
            if (isConverting()) {
                Handler handler = getModel(DalvaTecMediaPublicModel.class).getModelHandler().getForegroundHandler();
                // Removing before reposting keeps at most one pending copy of this runnable in the
                // queue.
                handler.removeCallbacks(this);
                handler.postDelayed(progressUpdater, 800L);
            }
        }
    };

    /**
     * 移除 加速或减速 View
     */
    private void removeAnimView() {
        // Called from both animation end and cancel, so the badge may already be detached; the
        // null parent check covers that.
        ViewParent parent = animView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(animView);
        }
    }

    /**
     * 初始化片段列表
     */
    private void setupSegmentList() {
        // The adapter-null guard makes this run once: the list, its click handler and the
        // cover-frame task are built only on the first call.
        if (segmentAdapter == null) {
            segmentList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            LinkedList<SegmentItem> segmentItems = new LinkedList<>();
            // One SegmentItem per MediaPart, in list order, so adapter positions match mediaList
            // indices.
            for (MediaPart part : mediaObject.mediaList) {
                SegmentItem item = new SegmentItem();
                item.part = part;
                segmentItems.add(item);
            }
            segmentAdapter = new SegmentAdapter(segmentItems);
            segmentAdapter.setOnSegmentClickListener(new SegmentAdapter.OnSegmentClickListener() {
                @Override
                public void onSegmentClick(SegmentItem segmentItem) {
                    // Clicking a clip selects it and previews only that clip. The player source
                    // switches to its single input path, and both the player and the slider take
                    // that part's stored speed.
                    segmentAdapter.setSelectedPosition(segmentAdapter.getSegments().indexOf(segmentItem));
                    SegmentItem item = segmentAdapter.getSelectedSegment();
                    if (item != null) {
                        String path = item.part.getInputPath();
                        player.setSource(path);
                        player.setSpeed(item.part.getSpeed());
                        speedSlider.setSelectPos(item.part.getSpeed());
                    }
                    segmentAdapter.getSelectedPosition();
                }
            });
            segmentList.setAdapter(segmentAdapter);
            // Cover frames are extracted on the model handler at 40 x 75 dp. When they finish, the
            // list is redrawn and the player is given the full set of clip paths again.
            CoverFrameTask task = new CoverFrameTask(mediaObject.mediaList, FormatUtils.dpToPx(40.0f),
                    FormatUtils.dpToPx(75.0f));
            task.setListener(new CoverFrameTask.CompletionListener() {
                @Override
                public void onFinished() {
                    segmentAdapter.notifyDataSetChanged();

                    updatePlayerSource();
                }
            });
            getModel(DalvaTecMediaPublicModel.class).getModelHandler().submitSimpleTask(task);
        }
    }

    /**
     * 判断是否正在转换视频
     * @return
     */
    private boolean isConverting() {
        // True only while a controller exists and reports convert status 2. This gates the
        // reposting of progressUpdater.
        return playController != null && playController.getConvertStatus() == 2;
    }

    /**
     * 合成时显示progress
     */
    private void showMergeDialog() {
        // The dialog is created once and then reused. The first call builds it non-cancelable with
        // a range of 0 to 100; later calls only reset its progress to 0.
        if (mergeProgressDialog == null) {
            mergeProgressDialog = new LoadingDialog(getContext());
            mergeProgressDialog.setMessage("处理中,请稍候...");
            mergeProgressDialog.setMax(100);
            mergeProgressDialog.setProgress(0);
            mergeProgressDialog.setCancelable(false);
            mergeProgressDialog.setCanceledOnTouchOutside(false);

            Window window = mergeProgressDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
        } else {
            mergeProgressDialog.setProgress(0);
        }
        // Dismissing a dialog that is still up before showing it again makes each merge start from
        // a fresh display.
        if (mergeProgressDialog.isShowing()) {
            mergeProgressDialog.dismiss();
        }
        mergeProgressDialog.show();
    }

    /**
     * 关闭合成进度框
     */
    private void dismissMergeDialog() {
        if (mergeProgressDialog != null) {
            mergeProgressDialog.dismiss();
        }
    }

    /**
     * 更新底部时长textview内容
     * @return
     */
    private boolean checkDuration() {
        // Sums the parts' durations in ms from the model's video and updates the hint. Returns
        // true only when the total is between 5000 and 31000 ms inclusive, and returns false while
        // hintText is not yet bound.
        if (hintText != null) {
            int duration = 0;
            for (MediaPart mediaPart : (getModel(DalvaTecMediaPublicModel.class).getVideo().mediaList)) {
                duration += mediaPart.duration;
            }
            Log.e("z", "duration:" + duration);

            //1000ms -> s
            //视频时长<5s
            if (duration < 5000) {
                hintText.setText("视频长度不得低于5秒");
                hintText.setTextColor(getResources().getColor(R.color.textColor_red));
                return false;
            } else if (duration > 31000) {
                //视频时长>31s
                hintText.setText("视频长度不得大于30秒");
                hintText.setTextColor(getResources().getColor(R.color.textColor_red));
                return false;
            } else {
                // Rounds half up to whole seconds, e.g. 12400 ms shows 12 and 12500 ms shows 13.
                BigDecimal b = new BigDecimal(duration / (float) 1000);
                int seconds = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                hintText.setText("视频长度为" + seconds + "秒");
                hintText.setTextColor(getResources().getColor(R.color.title_dark));
                return true;
            }
        }
        return false;
    }

    /**
     * 更新播放地址，并传递给player
     */
    public void updatePlayerSource() {
        // Passes every part's input path, in list order, so the player covers the whole video.
        // This also restores full playback after a single clip was previewed.
        LinkedList<MediaPart> mediaPart = getModel(DalvaTecMediaPublicModel.class).getVideo().mediaList;
        String[] paths = new String[mediaPart.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = mediaPart.get(i).getInputPath();
        }
        player.setSource(paths);
    }

    /**
     * 判断传递的用到的参数是否合法
     * @param arguments
     * @return
     */
    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        // Besides validating, this caches the model's video in mediaObject, which the rest of the
        // fragment reads; a null video rejects the page.
        mediaObject = getModel(DalvaTecMediaPublicModel.class).getVideo();
        return mediaObject != null;
    }


    /**
     * 手动监听back点击
     * @return
     */
    @Override
    public boolean onBackIntercepted() {
        // Undoes this session's edits by writing back the speeds saved in initViewOnAnimEnd. Slot
        // 0 goes to the whole video, and slot i goes to part i-1 as its ordinal.
        getModel(DalvaTecMediaPublicModel.class).getVideo().setSpeed(segmentSpeeds[0]);
        for (int i = 1; i < segmentSpeeds.length; i++) {
            getModel(DalvaTecMediaPublicModel.class).getVideo().mediaList.get(i - 1).setSpeed(segmentSpeeds[i].ordinal());
        }
        return super.onBackIntercepted();
    }


    /**
     * Runs once the page's enter animation ends. All view wiring, the speed snapshot and the
     * initial slider and cover state are set up here.
     */
    @Override
    public void initViewOnAnimEnd(View contentView) {
        recorderCallback.setPauseEnable(true);

        // One slot more than the part count: index 0 holds the video-wide speed and index i holds
        // part i-1, e.g. 3 parts give 4 slots.
        segmentSpeeds = new PlayController.VIDEO_SPEED[getModel(DalvaTecMediaPublicModel.class).getVideo().mediaList.size() + 1];
        segmentSpeeds[0] = getModel(DalvaTecMediaPublicModel.class).getVideo().getSpeed();
        for (int i = 1; i < segmentSpeeds.length; i++) {
            segmentSpeeds[i] = getModel(DalvaTecMediaPublicModel.class).getVideo().mediaList.get(i - 1).getSpeed();
        }

        TitleBarHelper.with(this).setLeftClickListener(this).setRightClickListener(this).build();
        findViewById(R.id.media_speed_part_dalvatec).setOnClickListener(this);

        hintText = (TextView) findViewById(R.id.hint);

        // init播放器
        player = (DalvaTecPlayer) findViewById(R.id.media_speed_player_dalvatec);
        // The onResume override skips the player while this field is still null, so the player is
        // resumed directly once it is bound.
        player.onResume();

        // In whole-video mode, each time the player reaches a clip it applies that part's own
        // speed, so the preview follows per-part speeds.
        player.setOnPrepareListener(new DalvaTecPlayer.PlayIndexListener() {
            @Override
            public void onIndexReady(int index) {
                if (selectedId == R.id.media_speed_all_dalvatec) {
                    player.setSpeed(getModel(DalvaTecMediaPublicModel.class).getVideo().mediaList.get(index).getSpeed());
                }
            }
        });

        // The width depends on the laid-out height, so sizing waits for the first layout pass with
        // a non-zero height and then removes this listener.
        player.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = player.getHeight();
                Log.d("dev", height + " >>>>>>");
                if (height > 0) {
                    player.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The width keeps the camera reference aspect ratio, e.g. a 960 px tall player
                    // with a reference width to height of 3:4 becomes 720 px wide.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) player.getLayoutParams();
                    //根据宽高比，调整播放器宽度
                    layoutParams.width = (int) ((height * CameraPreview.referenceWidth * 1.0f) / CameraPreview.referenceHeight);
                    player.setLayoutParams(layoutParams);

                    // The controller and source are set only after sizing, so playback starts in
                    // the final layout.
                    player.setController(getModel(DalvaTecMediaPublicModel.class).getVideoController());

                    //更新播放地址
                    updatePlayerSource();
                }
            }
        });

        //变速
        speedSlider = (VideoSpeedSlider) findViewById(R.id.media_speed_slider_dalvatec);
        // The slider first takes the first part's speed; after the list is built it is moved again
        // to the video-wide speed.
        MediaPart part = mediaObject.mediaList.get(0);
        speedSlider.setSelectPos(part.getSpeed());
        // On each slider change the player speed is updated and the speed is stored on the whole
        // video or on the selected clip, depending on the mode. The list and length hint are then
        // refreshed, and a speed badge pops up.
        speedSlider.setSpeedCheckListener(new VideoSpeedSlider.SpeedChangeListener() {
            /**
             * 变速结束后,通知变速结束
             * @param selectIndex 选择的下标
             * @param status
             * @param speed
             */
            @Override
            public void onSpeedChanged(int selectIndex, String status, PlayController.VIDEO_SPEED speed) {
                //播放器区域变速
                player.setSpeed(speed);
                //统计
                StatisticsUtils.onEvent(R.string.V100_post_change_speed_click, speed.name());


                // In whole-video mode the speed goes onto the MediaObject, and the cover shows the
                // section image indexed by the enum ordinal. In clip mode only the selected part
                // changes, and nothing is stored when no clip is selected.
                if (selectedId == R.id.media_speed_all_dalvatec) {
                    //整体变速
                    mediaObject.setSpeed(speed);

                    //logo区，根据片段对应的变速速度，更新
                    coverImage.setImageResource(speedSectionImages[speed.ordinal()]);
                    speedSlider.setSpeedEnable(true);
                } else {
                    //单个片段变速
                    SegmentItem item = segmentAdapter.getSelectedSegment();
                    if (item != null) {
                        item.part.setSpeed(speed.ordinal());
                    }
                }

                //底部片段列表的通知
                segmentAdapter.notifyDataSetChanged();

                // The length hint is recomputed from the parts' duration fields after every
                // change, so a too-short or too-long video shows in red right away.
                checkDuration();

                // The badge image is picked by the slider's index, not by the enum ordinal; index
                // 0 is the -4x image.
                int speedNumber = speedNumberImages[selectIndex];
                if (speedNumber != -1) {
                    // The badge view is created on first use and then reused for later changes.
                    if (animView == null) {
                        animView = new ImageView(getContext());
                    }
                    animView.setImageResource(speedNumber);

                    // While an earlier badge is still attached and animating, only its image is
                    // swapped. A new pop animation starts only after that badge has been removed.
                    if (animView.getParent() == null) {
                        FrameLayout layout = getContainer();

                        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
                        // Centered horizontally at 30% of the screen height, e.g. 576 px down on a
                        // 1920 px tall screen.
                        params.topMargin = (int) (0.3f * ScreenUtils.getScreenHeight());

                        layout.addView(animView, params);

                        // Alpha and both scales share the keyframes 0, 0.5, 1.2 and 1, so the
                        // badge grows past full size and settles back within 600 ms.
                        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", new float[]{0.0f, 0.5f, 1.2f, 1.0f});
                        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", new float[]{0.0f, 0.5f, 1.2f, 1.0f});
                        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", new float[]{0.0f, 0.5f, 1.2f, 1.0f});

                        ObjectAnimator animator = ObjectAnimator
                                .ofPropertyValuesHolder(animView, new PropertyValuesHolder[]{alpha, scaleX, scaleY});

                        // Removing the badge on both end and cancel lets the next slider change
                        // attach a fresh badge and animate it.
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                //动画结束后，将图片移除
                                removeAnimView();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                removeAnimView();
                            }
                        });

                        animator.setDuration(600L).start();
                    }

                }
            }
        });

        //选择变速整体选择页
        findViewById(R.id.media_speed_all_dalvatec).setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.vedio_speed_cover);
        // The cover spans 84 dp per part, capped at the screen width, e.g. 3 parts give 252 dp
        // unless the screen is narrower.
        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        layoutParams.width = Math.min(getModel(DalvaTecMediaPublicModel.class).getVideo().mediaList.size()
                * FormatUtils.dpToPx(84.0f), DeviceUtils.getScreenWidth());
        coverImage.setLayoutParams(layoutParams);

        segmentList = (RecyclerView) findViewById(R.id.segment_list);

        //初始化片段列表
        setupSegmentList();

        //设置bar显示位置到对应的位置
        speedSlider.setSelectPos(getModel(DalvaTecMediaPublicModel.class).getVideo().getSpeed());

        //logo区域, 根据片段变量不同，更改logo显示
        LinkedList<MediaPart> mediaPart = getModel(DalvaTecMediaPublicModel.class).getVideo().mediaList;
        // Mixed part speeds clear the cover and disable the slider. The duration hint is still
        // updated before the early return.
        PlayController.VIDEO_SPEED speed = mediaPart.get(0).getSpeed();
        for (MediaPart part1 : mediaPart) {
            if (speed != part1.getSpeed()) {
                coverImage.setImageDrawable(null);
                speedSlider.setSpeedEnable(false);
                checkDuration();
                return;
            }
        }
        //所有片段速度相同
        coverImage.setImageResource(speedSectionImages[getModel(DalvaTecMediaPublicModel.class).getVideo().getSpeed().ordinal()]);
        speedSlider.setSpeedEnable(true);

        //更新底部时长textview内容
        checkDuration();
    }


    /**
     * 初始化view,进行映射
     * @param inflater 加载器
     * @return
     */
    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_media_speed_dalvatec, null);
    }

    /**
     * 根据点击事件，进行响应处理。点击back退出，点击confirm进行合并视频片段
     * @param view
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // The left title button leaves the page without starting a merge.
            case R.id.titlebar_left:
                popPageOrFinish();
                StatisticsUtils.onEvent(R.string.V100_post_change_speed_cancel_click);
                break;
            case R.id.titlebar_right:
                //时长合法时才进行合并操作，否则不操作
                if (checkDuration()) {
                    // Each part becomes a FileSegment carrying its input path and speed ordinal,
                    // in list order. The merge writes to the video's output path, and its
                    // completion comes back through recorderCallback.
                    ArrayList<FileSegment> list = new ArrayList<>();
                    for (MediaPart mediaPart : mediaObject.mediaList) {
                        FileSegment fileSegment = new FileSegment(mediaPart.getInputPath());
                        fileSegment.speed = mediaPart.getSpeed().ordinal();

                        list.add(fileSegment);
                    }
                    showMergeDialog();

                    //合并结果由recorderCallback监听
                    getModel(DalvaTecMediaPublicModel.class).getVideoController().
                            mergeFile(mediaObject.getOutputVideoPath(),
                                    list,
                                    1,
                                    4);

                    //统计
                    StatisticsUtils.onEvent(R.string.V100_post_change_speed_confirm_click);
                }
                break;
            // Switching to whole-video mode sends playback back to all clips, puts the list out of
            // clip mode with no selection, and moves the slider to the video-wide speed.
            case R.id.media_speed_all_dalvatec:
                //当前已经选中时，则不需要进行任何操作。
                if (selectedId != id) {
                    selectedId = id;
                    //恢复播放全部片段
                    updatePlayerSource();

                    //显示logo
                    coverImage.setVisibility(View.VISIBLE);

                    //设置片段列表显示模式
                    segmentAdapter.setViewMode(0);
                    segmentAdapter.setSelectedPosition(-1);

                    //进度提示条更新位置（获取对应片段播放速度，更新位置）
                    speedSlider.setSelectPos(getModel(DalvaTecMediaPublicModel.class).getVideo().getSpeed());

                    //根据片段速度， 提示条是否可选，logo图标显示
                    LinkedList<MediaPart> mediaPart = getModel(DalvaTecMediaPublicModel.class).getVideo().mediaList;
                    // If any part's speed differs from the first part's, the cover is cleared and
                    // the slider disabled, since no single speed describes the video. Otherwise
                    // the cover shows the image for the shared speed.
                    PlayController.VIDEO_SPEED speed = mediaPart.get(0).getSpeed();
                    boolean b = true;
                    for (MediaPart part1 : mediaPart) {
                        if (speed != part1.getSpeed()) {
                            coverImage.setImageDrawable(null);
                            speedSlider.setSpeedEnable(false);
                            b = false;
                            break;
                        }
                    }

                    if (b) {
                        coverImage.setImageResource(speedSectionImages[getModel(DalvaTecMediaPublicModel.class).getVideo().getSpeed().ordinal()]);
                        speedSlider.setSpeedEnable(true);
                    }
                }
                break;
            // Clip mode starts with the first clip selected, so the slider shows part 0's speed
            // and is enabled. The player source stays as it was until a clip is clicked.
            case R.id.media_speed_part_dalvatec:
                //当前已经选中时，则不需要进行任何操作。
                if (selectedId != id) {
                    selectedId = id;
                    //设置片段列表显示模式
                    segmentAdapter.setViewMode(1);
                    segmentAdapter.setSelectedPosition(0);

                    //进度提示条，更新位置（获取segment对应位置的速度）
                    speedSlider.setSelectPos(getModel(DalvaTecMediaPublicModel.class).getVideo().mediaList.get(0).getSpeed());

                    //背景logo不显示
                    coverImage.setVisibility(View.GONE);
                    speedSlider.setSpeedEnable(true);
                    //统计
                    StatisticsUtils.onEvent(R.string.V100_post_change_speed_fragment_click);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Clearing every queued message on the foreground handler stops progressUpdater from
        // reposting after the page is gone.
        getModelHandler().getForegroundHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
        recorderCallback.unregister();
    }


    @Override
    public void onPause() {
        // Unregistering here, paired with registering in onResume, keeps merge callbacks from
        // reaching a paused page. The player pauses along with the page.
        super.onPause();
        recorderCallback.unregister();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the merge callback again each time the page returns to the foreground.
        recorderCallback.register();
        Log.d("dev", "onResume-----");
        if (player != null) {
            player.onResume();
        }
    }
}
