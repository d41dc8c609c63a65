/*
 * Shows a 50dp circular cover image centered over a full-size GIF view. The GIF is loaded from
 * resources on the first startGif and kept for later start and stop calls, while setImageURI
 * changes only the cover.
 */
package com.zaltatro.dalvatec.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvatec.utils.FormatUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class VideoDetailCoverView extends FrameLayout {
    private GifDrawable gifDrawable;
    private ImageView gifView;
    private SimpleDraweeView coverImage;

    public VideoDetailCoverView(Context context) {
        this(context, null);
    }

    public VideoDetailCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoDetailCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.gifView = new ImageView(getContext());
        addView(this.gifView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.coverImage = new SimpleDraweeView(getContext());
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        RoundingParams params = new RoundingParams();
        // Color -1 is opaque white, drawn as a 1dp ring around the circular crop.
        params.setBorder(-1, FormatUtils.dpToPx(1.0f));
        params.setRoundAsCircle(true);
        this.coverImage.setHierarchy(hierarchyBuilder.setPlaceholderImage(R.drawable.recordpage_musiclibrary_img_music_default).setRoundingParams(params).build());
        int size = FormatUtils.dpToPx(50.0f);
        // 50dp square.
        addView(this.coverImage, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    /**
     * The GifDrawable is created once and then reused, and a loop count of 0 makes it repeat
     * without end; later calls only restart playback.
     */
    public void startGif() {
        if (this.gifDrawable == null) {
            try {
                this.gifDrawable = new GifDrawable(getResources(), R.drawable.playing_music_gif);
                this.gifDrawable.setLoopCount(0);
                this.gifView.setImageDrawable(this.gifDrawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.gifDrawable.start();
    }

    /**
     * The null check makes this a no-op until the GIF has been created.
     */
    public void stopGif() {
        if (this.gifDrawable != null) {
            this.gifDrawable.stop();
        }
    }

    /**
     * Passed straight to the SimpleDraweeView, which shows the placeholder set in the constructor
     * until the image loads.
     */
    public void setImageURI(String coverUrl) {
        this.coverImage.setImageURI(coverUrl);
    }
}
