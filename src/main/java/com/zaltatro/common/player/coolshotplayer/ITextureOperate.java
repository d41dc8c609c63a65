package com.zaltatro.common.player.coolshotplayer;

import android.view.ViewGroup;

/**
 * A view that plays a video file into a texture, driven from the recorder and the preview. Its
 * implementations are Views, so the view calls the recorder makes on it are declared here too.
 */
public interface ITextureOperate {

    interface OnDurationListener {
        void onDuration(long durationMs);
    }

    void setDataSource(String filePath);

    void setController(PlayController controller);

    void setNeedMute(boolean needMute);

    void setSpeedMode(PlayController.VIDEO_SPEED speed);

    void setVideoDurationListener(OnDurationListener l);

    long getPlayPosition();

    void seek(long position, boolean needRender);

    void onPause();

    void onResume();

    void release(boolean isRelease);

    void setVisibility(int visibility);

    ViewGroup.LayoutParams getLayoutParams();

    void setLayoutParams(ViewGroup.LayoutParams params);
}
