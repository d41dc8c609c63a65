/*
 * Draws a progress ring over the normal image, in onDraw and only while showLoading is set. The
 * ring is a clockwise arc from the top whose sweep is the progress as a share of a full turn.
 * Loading hides the image with alpha 0 rather than removing it, so turning loading off shows the
 * same drawable again. The constructor gives the view a translucent oval background.
 */
package com.zaltatro.dalvatec.song.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The play mark of a song row: the play drawable (selected while the song plays), and while the
 * song downloads a ring that fills with the progress instead.
 */
public class SongPlayView extends ImageView {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private boolean showLoading;
    private int progress;

    public SongPlayView(Context context) {
        this(context, null);
    }

    public SongPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#FF3E77"));
        // 3dp in pixels; for example, 9px at density 3.
        ringPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        setHasBackground(true);
    }

    public void setPlayDrawable(int resId) {
        setImageResource(resId);
    }

    public void setPlaying(boolean playing) {
        setSelected(playing);
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        // Alpha keeps the drawable and its selected state for when loading ends; invalidate
        // redraws with or without the ring.
        setImageAlpha(showLoading ? 0 : 255);
        invalidate();
    }

    /**
     * Progress of the download, 0 to 100.
     */
    public void setProgress(int progress) {
        // Clamped so the sweep never passes a full circle; for example, 130 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setHasBackground(boolean hasBackground) {
        if (hasBackground) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor("#66000000"));
            setBackground(circle);
        } else {
            setBackground(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showLoading) {
            // Insetting by the whole stroke width keeps the stroke, which is centred on the oval's
            // edge, inside the view.
            float inset = ringPaint.getStrokeWidth();
            ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            // The arc starts at -90, the top. A progress of 25 sweeps 360 * 25 / 100f = 90
            // degrees, and false leaves the arc open instead of a wedge.
            canvas.drawArc(ringBounds, -90, 360 * progress / 100f, false, ringPaint);
        }
    }
}
