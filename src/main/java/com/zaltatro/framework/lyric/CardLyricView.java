package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.SingleLineLyricView;

/**
 * The one-line lyric of a video card: it knows the window of the song the video covers, from
 * lrcStart to lrcEnd in milliseconds of the song, so the video's own position can be mapped into
 * it.
 */
public class CardLyricView extends SingleLineLyricView {
    private long lrcStart;
    private long lrcEnd;

    public CardLyricView(Context context) {
        super(context);
    }

    public CardLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLrcStart(long lrcStart) {
        this.lrcStart = lrcStart;
    }

    public void setLrcEnd(long lrcEnd) {
        this.lrcEnd = lrcEnd;
    }

    public long getLrcStartTime() {
        return lrcStart;
    }

    public long getLrcEndTime() {
        return lrcEnd;
    }
}
