package com.zaltatro.dalvatec.song.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The play button on a song's cover. Its drawable is a level-list: state 1 idle, 2 playing,
 * 3 downloading.
 */
public class AudioPlayView extends ImageView {

    public AudioPlayView(Context context) {
        this(context, null);
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageLevel(1);
    }

    public void setState(int state) {
        setImageLevel(state);
    }
}
