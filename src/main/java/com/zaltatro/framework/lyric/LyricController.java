package com.zaltatro.framework.lyric;

/**
 * Feeds one lyric view: the view bound last gets the lyric and the play position. A page binds its
 * view when it starts showing, so the lyric of the video that plays lands on that page.
 */
public class LyricController {
    private static final LyricController instance = new LyricController();

    private ILyricView lyricView;

    public static LyricController getInstance() {
        return instance;
    }

    public void bindLyricView(ILyricView view) {
        lyricView = view;
    }

    public void setLyricData(LyricData lyricData) {
        if (lyricView != null) {
            lyricView.setLyricData(lyricData);
            lyricView.requestRedraw();
        }
    }

    /**
     * Moves the bound view to playTime, in milliseconds of the song.
     */
    public void updatePosition(long playTime) {
        if (lyricView != null) {
            lyricView.refreshPlayTime(playTime);
        }
    }
}
