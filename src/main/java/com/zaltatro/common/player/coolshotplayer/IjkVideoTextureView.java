/*
 * Plays video through an IjkMediaPlayer and draws it onto this TextureView. Player setup, surface
 * attachment and teardown run as messages on a private HandlerThread, so handleMessage executes
 * them one at a time in the order they were posted. Pause, resume, seek, volume and speed calls
 * act directly on the calling thread under mPlayerLock and do nothing while no player exists. The
 * SurfaceTexture and Surface pair, guarded by mLock, outlives each player, so a newly built player
 * can attach to it at once.
 */
package com.zaltatro.common.player.coolshotplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.dalvatec.record.video.entity.MediaPart;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoTextureView extends TextureView implements TextureView.SurfaceTextureListener, ITextureOperate,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener {

    /**
     * Guards mSurfaceTexture and mSurface: the texture callbacks create them on the view's thread,
     * and release() frees them on the handler thread.
     */
    private final Object mLock = new Object();

    /**
     * Guards use of mMediaPlayer from calling threads against its release on the handler thread.
     */
    private final Object mPlayerLock = new Object();

    /**
     * Message codes for the handler built in init; each one runs on the handler thread, in the
     * order it was posted.
     */
    public static final int HANDLER_PREPARE = 0;
    public static final int HANDLER_DISPLAY = 1;
    public static final int HANDLER_RELEASE = 2;
    public static final int HANDLER_RELEASE_VIDEO = 3;

    /**
     * Path last handed to a player; a repeat of the same path restarts the current player instead
     * of building a new one.
     */
    private String mCurrPath;

    private IjkMediaPlayer mMediaPlayer;

    private Handler mMediaHandler;

    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    private PlayController.OnPreparedListener mOnPreparedListener;
    private ITextureOperate.OnDurationListener mOnDurationListener;

    /**
     * Speed factor that onPrepared applies to each newly prepared player; only setSpeed changes
     * it.
     */
    private float mSpeedValue = 1.0F;
    private boolean mNeedMute;
    private int mVolumeVoice;
    /**
     * mVolumeMu and mVolumeVoice are kept for the getters and forwarded only to the current
     * player; initIJKPlayer does not reapply them.
     */
    private int mVolumeMu;

    public IjkVideoTextureView(Context context) {
        super(context);
        init();
    }

    public IjkVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IjkVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Each view starts its own thread; release() quits its looper, and messages posted after
        // that are not handled.
        HandlerThread handlerThread = new HandlerThread(IjkVideoTextureView.class.getName());
        handlerThread.start();
        mMediaHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_PREPARE:
                        prepareVideo(msg);
                        break;
                    case HANDLER_DISPLAY:
                        setDisplay(msg);
                        break;
                    case HANDLER_RELEASE:
                        release();
                        break;
                    case HANDLER_RELEASE_VIDEO:
                        releaseVideo();
                        break;
                }
            }
        };
        setSurfaceTextureListener(this);
    }

    /**
     * 初始化ijkplayer的监听器
     */
    private void initIJKListener() {
        // The listeners point back at this view, so every new player reports its duration and
        // receives mSpeedValue through onPrepared.
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnInfoListener(this);
    }

    private void initIJKPlayer() {
        mMediaPlayer = new IjkMediaPlayer();

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mMediaPlayer.setScreenOnWhilePlaying(true);

        // Applies the stored mute flag, so a player created after setNeedMute keeps that state.
        mMediaPlayer.setVolume(mNeedMute ? 0 : 1, mNeedMute ? 0 : 1);

        // Turns on ijkplayer's accurate-seek option for this player before prepareVideo gives it a
        // data source.
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);

        mMediaPlayer.setLooping(true);

        // If the texture already exists, the surface is attached now; otherwise it arrives later
        // through a HANDLER_DISPLAY message from onSurfaceTextureAvailable.
        if (mSurface != null && mSurface.isValid()) {
            mMediaPlayer.setSurface(mSurface);
        } else {
            mMediaPlayer.setSurface(null);
        }
    }

    /**
     * On the handler thread, a path equal to mCurrPath only calls start on the existing player;
     * any other path releases that player and builds a new one, then prepares it asynchronously so
     * onPrepared fires later. For example, setDataSource("a") sent twice creates one player, and
     * the second message only resumes it.
     */
    private void prepareVideo(Message msg) {
        String dataSource = (String) msg.obj;
        try {
            if (mMediaPlayer != null) {
                if (dataSource.equals(mCurrPath)) {
                    mMediaPlayer.start();
                    return;
                }
                releaseVideo();
            }
            initIJKPlayer();
            initIJKListener();

            if (dataSource != null) {
                mMediaPlayer.setDataSource(dataSource);
                mMediaPlayer.prepareAsync();
            }
            mCurrPath = dataSource;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full teardown in this order: the player, then the surface and texture under mLock, then the
     * queued messages and the thread itself, so nothing posted afterwards runs.
     */
    private void release() {
        releaseVideo();
        synchronized (mLock) {
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }

        }
        mMediaHandler.removeCallbacksAndMessages(null);
        mMediaHandler.getLooper().quit();
    }

    private void releaseVideo() {
        // Holding mPlayerLock means the calling-thread methods never use a player while it is
        // being released; both prepareVideo and release() pass through here.
        synchronized (mPlayerLock) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * A null surface detaches output when the texture is destroyed, and an invalid non-null
     * surface is ignored; with no player this does nothing, which is why initIJKPlayer also
     * attaches mSurface.
     */
    private void setDisplay(Message msg) {
        if (mMediaPlayer != null) {
            Surface surface = (Surface) msg.obj;
            if (surface == null) {
                mMediaPlayer.setSurface(null);
            } else if (surface.isValid()) {
                mMediaPlayer.setSurface(surface);
            }
        }
    }

    @Override
    public long getPlayPosition() {
        synchronized (mPlayerLock) {
            return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
        }
    }

    public int getPlayVolumeMu() {
        return mVolumeMu;
    }

    public int getPlayVolumeVoice() {
        return mVolumeVoice;
    }

    public int getSpeed() {
        synchronized (mPlayerLock) {
            // Converts the player's current speed back to a MediaPart speed type; returns 0 when
            // no player exists.
            return mMediaPlayer != null ? MediaPart.getSpeedValueType(mMediaPlayer.getSpeed(1.0F)) : 0;
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onPause() {
        synchronized (mPlayerLock) {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Reports the duration, notifies the prepared listener with null and -1 arguments, then
        // applies mSpeedValue to the player.
        if (mOnDurationListener != null) {
            mOnDurationListener.onDuration(iMediaPlayer.getDuration());
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(null, -1, -1);
        }
        mMediaPlayer.setSpeed(mSpeedValue);
    }

    @Override
    public void onResume() {
        synchronized (mPlayerLock) {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        synchronized (mLock) {
            // The first texture is kept; on later calls the view gets the stored texture back, so
            // the same Surface survives the view being detached and reattached.
            if (mSurfaceTexture == null) {
                mSurfaceTexture = surfaceTexture;
                mSurface = new Surface(surfaceTexture);
            } else {
                setSurfaceTexture(mSurfaceTexture);
            }
        }
        // Posted so that setSurface runs on the handler thread, in order with any pending prepare.
        mMediaHandler.obtainMessage(HANDLER_DISPLAY, mSurface).sendToTarget();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        mMediaHandler.obtainMessage(HANDLER_DISPLAY, null).sendToTarget();
        // Returning false keeps the texture alive for reuse in onSurfaceTextureAvailable;
        // release() frees it.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void release(boolean isRelease) {
        // true frees the player, surface and thread; false frees only the player and keeps the
        // surface and thread for a later setDataSource.
        if (isRelease) {
            mMediaHandler.obtainMessage(HANDLER_RELEASE).sendToTarget();
        } else {
            mMediaHandler.obtainMessage(HANDLER_RELEASE_VIDEO).sendToTarget();
        }
    }

    @Override
    public void seek(long position, boolean needRender) {
        synchronized (mPlayerLock) {
            if (mMediaPlayer != null) {
                // The position goes straight to seekTo; onSeekComplete is empty, so callers get no
                // completion signal.
                mMediaPlayer.seekTo(position);
            }
        }
    }

    @Override
    public void setController(PlayController controller) {
    }

    @Override
    public void setDataSource(String filePath) {
        // Only posts the path; preparing happens on the handler thread, and onPrepared reports
        // when it is done.
        mMediaHandler.obtainMessage(HANDLER_PREPARE, filePath).sendToTarget();
    }

    @Override
    public void setNeedMute(boolean needMute) {
        mNeedMute = needMute;
        synchronized (mPlayerLock) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(needMute ? 0 : 1, needMute ? 0 : 1);
            }
        }
    }

    public void setOnPreparedListener(PlayController.OnPreparedListener l) {
        this.mOnPreparedListener = l;
    }

    public void setPlayVolumeMu(int volume) {
        this.mVolumeMu = volume;
        synchronized (mPlayerLock) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setRecordVolume(volume);
            }
        }
    }

    public void setPlayVolumeVoice(int volume) {
        this.mVolumeVoice = volume;
        synchronized (mPlayerLock) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setPlayVolume(volume);
            }
        }
    }

    public void setSpeed(int speedType) {
        synchronized (mPlayerLock) {
            if (mMediaPlayer != null) {
                // mSpeedValue changes only while a player exists, and onPrepared reapplies it to
                // the next player.
                mSpeedValue = MediaPart.getSpeedValue(speedType);
                mMediaPlayer.setSpeed(mSpeedValue);
            }
        }
    }

    @Override
    public void setSpeedMode(PlayController.VIDEO_SPEED speed) {
        synchronized (mPlayerLock) {
            if (mMediaPlayer != null) {
                // Uses the enum ordinal as the speed type and leaves mSpeedValue unchanged, so a
                // new player prepares at the speed last set through setSpeed.
                mMediaPlayer.setSpeed(MediaPart.getSpeedValue(speed.ordinal()));
            }
        }
    }

    @Override
    public void setVideoDurationListener(ITextureOperate.OnDurationListener l) {
        this.mOnDurationListener = l;
    }
}
