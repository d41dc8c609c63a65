/*
 * Shows the song name, description and a single-line lyric for a find-page video, and keeps the
 * lyric in step with the shared media player. bindData applies lyrics already on the VideoInfo, or
 * takes them from a finished song download, or asks SongModel to fetch them. Fetched lyrics arrive
 * through SongCallback on a background thread and are applied on the UI thread only if the same
 * VideoInfo is still bound. Between resume and pause or release, a runnable reposts itself every
 * 60 on the fragment's foreground handler and maps player position into the lyric window.
 */
package com.zaltatro.dalvatec.find.delegate;

import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.model.annotation.CallbackAnnotation;
import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.dalvatec.record.video.lrc.LrcParser;
import com.zaltatro.dalvatec.R;
import com.dalvatec.utils.DeviceUtils;
import com.zaltatro.dalvatec.find.widget.FindMarqueeTextView;
import com.zaltatro.dalvatec.song.model.SongInterface;
import com.zaltatro.dalvatec.song.model.SongModel;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.framework.lyric.LyricController;
import com.zaltatro.framework.lyric.LyricData2;
import com.zaltatro.framework.lyric3.SingleLineLyricView;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;

/**
 * 歌曲信息Bottom代理，用于管理歌名，歌词以及视频描述的ui展示
 **/
public class SongLyricDelegate {

    //歌词
    private SingleLineLyricView lyricView;
    //歌名
    private FindMarqueeTextView songNameView;
    //视频描述
    private TextView describeView;
    private BasePageFragment fragment;
    private final FragmentActivity activity;
    private final LyricController lyricController;
    /**
     * Lyric window read from the video; when lrcEnd minus lrcStart is positive, playback is scaled
     * into it.
     */
    private int lrcStart;
    private int lrcEnd;
    //歌词控件
    private View lyricLine;
    //歌词开关，不影响歌词数据源更新，影响歌词output
    private boolean visible;
    private VideoInfo videoInfo;
    private SongInterface.SongCallback songCallback;

    /**
     * Updates the lyric only when lyric data exists, the page is visible and the player is
     * playing.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoInfo != null && videoInfo.lyricData != null && visible) {
                AbstractMediaPlayer mediaPlayer = PlayerManager.instance().getMediaPlayer();
                if (mediaPlayer.isPlaying()) {
                    final long currentPosition = mediaPlayer.getCurrentPosition();
                    final long duration = mediaPlayer.getDuration();
                    long pos;
                    final int segment = lrcEnd - lrcStart;
                    if (segment > 0) {
                        // Linear map into the window. With lrcStart 10000, lrcEnd 40000, position
                        // 15000 and duration 60000, per is 7500 and pos becomes 17500.
                        float per = (float) currentPosition * segment / duration;
                        pos = (long) (per + lrcStart);
                    } else {
                        // With no positive window, the position is shifted by lrcStart and then
                        // clamped to duration.
                        pos = currentPosition + lrcStart;
                        if (pos > duration) {
                            pos = duration;
                        }
                    }
                    lyricController.updatePosition(pos);
                }
            }
            // Reposts even when nothing was updated, so polling continues while the page is hidden
            // or paused until stopProgress removes it.
            startProgress();
        }
    };

    /**
     * initViews runs initStyle, which binds this page's lyric view to the shared controller, so
     * the most recently built delegate holds the controller until setVisible rebinds it.
     */
    public SongLyricDelegate(BasePageFragment fragment, View mView) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.lyricController = LyricController.getInstance();
        initViews(mView);
        initEvent();
    }

    private void initViews(View view) {
        lyricLine = view.findViewById(R.id.babu_lyric_line);
        songNameView = view.findViewById(R.id.babu_song_name);
        lyricView = view.findViewById(R.id.babu_lyric_view);
        describeView = view.findViewById(R.id.babu_user_describe);
        initStyle();
    }

    private void initEvent() {
        // onVideoChanged arrives on a background thread. The identity check is repeated on the UI
        // thread because bindData may rebind videoInfo before the posted runnable runs. A null
        // lyricStr only resets the song name width.
        songCallback = new SongInterface.SongCallback(fragment) {
            @Override
            @CallbackAnnotation(threadMode = CallbackAnnotation.Mode.BACKGROUND)
            public void onVideoChanged(final VideoInfo videoInfo, final String lyricStr) {
                if (videoInfo == SongLyricDelegate.this.videoInfo) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (videoInfo != SongLyricDelegate.this.videoInfo) {
                                return;
                            }
                            if (lyricStr == null) {
                                songNameView.applyScreenWidth();
                            } else {
                                applyLyric(SongLyricDelegate.this.videoInfo, lyricStr);
                            }
                        }
                    });
                }
            }
        };
    }

    private void initStyle() {
        final Resources resources = fragment.getActivity().getResources();
        float density = resources.getDisplayMetrics().density;
        // Caps the song name at 45% of the screen width minus 65 dp. For example, a 1080 px screen
        // at density 3 gives (1080 - 195) * 0.45 = 398.25 px.
        songNameView.setMaxTextWidth((DeviceUtils.getScreenWidth() - 65 * density) * 0.45f);
        lyricView.setTextSize(13 * density);
        lyricView.setNotPlayColor(0xFFFFFFFF);
        lyricView.setPlayFrontColor(activity.getResources().getColor(R.color.textColor_highlight));
        //绑定歌词控件
        lyricController.bindLyricView(lyricView);
    }

    /**
     * Stops polling first, while fragment is still set, because getHandler needs it. After
     * fragment is nulled, getHandler returns null and bindData no longer requests lyrics.
     */
    public void release() {
        stopProgress();
        songCallback.n_unregister();
        fragment.getLifecycle().removeObserver(songCallback);
        fragment = null;
        songCallback = null;
        songNameView.stopScroll();
    }

    /**
     * 解析并应用歌词
     */
    private void applyLyric(VideoInfo videoInfo, String lyricStr) {
        //转换歌词
        final LyricData2 lyricData2 = new LrcParser().parse(lyricStr);
        // A failed or null parse leaves both the VideoInfo and the controller unchanged.
        if (lyricData2 != null && !lyricData2.failed) {
            videoInfo.lyricStr = lyricStr;
            videoInfo.lyricData = lyricData2.lyricData;
            //更新歌词控件数据
            lyricController.setLyricData(lyricData2.lyricData);
        }
    }

    /**
     * Resets the name, description and lyric display for the new video before choosing a lyric
     * source.
     */
    public void bindData(VideoInfo data) {
        videoInfo = data;
        lrcStart = data.lrc_start;// 歌词取词开始时间
        lrcEnd = data.lrc_end;// 歌词取词结束时间
        songNameView.setLargeMarqueeText(data.audio_name);
        lyricLine.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(data.content)) {
            describeView.setVisibility(View.GONE);
        } else {
            describeView.setVisibility(View.VISIBLE);
            describeView.setText(data.content);
        }
        lyricView.clearLyricData();
        // Any one of these three conditions hides the lyric line and skips every lyric lookup.
        if (data.change_rate == 1 || data.hash_128 == null || data.file_name == null) {
            //无音乐时
            lyricLine.setVisibility(View.GONE);
            songNameView.applyScreenWidth();
            return;
        }
        if (TextUtils.isEmpty(data.lyricStr)) {
            //本地没有数据源，检测是否已经完成下载，直接使用本地数据源
            data.lyricStr = SongTaskManager.getInstance().querySongTaskKrcContent(data
                    .audio_id);
        }
        if (TextUtils.isEmpty(data.lyricStr)) {
            // Once release has run, no fetch is made; otherwise the result comes back through
            // onVideoChanged.
            if (fragment != null) {
                //调用歌词接口
                fragment.getModel(SongModel.class).achieveLyric(data);
            }
        } else {
            applyLyric(data, data.lyricStr);
        }
    }

    /**
     * visible also gates the position updates in progressRunnable.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        // the page that shows takes the shared lyric feed, with its own lyric
        if (visible) {
            lyricController.bindLyricView(lyricView);
            if (videoInfo != null && videoInfo.lyricData != null) {
                lyricController.setLyricData(videoInfo.lyricData);
            }
        }
    }

    /**
     * Returns null after release, which turns startProgress and stopProgress into no-ops.
     */
    public Handler getHandler() {
        return fragment != null ? fragment.getModelHandler().getForegroundHandler() : null;
    }

    public void pause() {
        stopProgress();
    }

    private void startProgress() {
        final Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
            // Removing first keeps at most one post pending, so repeated resume calls do not stack
            // loops.
            handler.postDelayed(progressRunnable, 60);
        }
    }

    private void stopProgress() {
        final Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    public void resume() {
        startProgress();
    }

}
