/*
 * Draws a row's play control in one of three states, checked in this order: a stop icon while
 * playing, a dimmed background with a white pie and ring while loading, or the background and play
 * icon when idle. Setters change a flag or value and call postInvalidate. onLayout sizes the icons
 * and the pie bounds from the view's width.
 */
package com.dalvatec.record.music_library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dalvatec.record.R;

/**
 * @description: 正在播放与下载进度条view
 */
public class SongLoadAndPlayView extends View {

    private Drawable playDrawable = getResources().getDrawable(R.drawable.dalvatec_muscipge_list_icon_play);
    private final Drawable stopDrawable = getResources().getDrawable(R.drawable.dalvatec_muscipge_list_icon_stop);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private int backgroundColor = getResources().getColor(R.color.dalvatec_black_20);

    private boolean playing;
    private boolean showLoading;
    private int progress;
    private float radius;
    private float centerX;
    private RectF arcBounds;
    private float density = getResources().getDisplayMetrics().density;
    private boolean hasBackground = true;
    private boolean hasPlayBtn = true;


    public SongLoadAndPlayView(Context context) {
        this(context, null);
    }

    public SongLoadAndPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SongLoadAndPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Reset each frame because the loading branch leaves STROKE style and a stroke width on
        // the shared paint.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        if(playing){
            stopDrawable.draw(canvas);
        } else if(showLoading){
            paint.setColor(backgroundColor);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

            paint.setColor(Color.WHITE);
            // The sweep starts at 12 o'clock (270°) and grows clockwise with progress out of 100;
            // progress 25 sweeps 90°.
            canvas.drawArc(arcBounds, 270, progress / 100f * 360, true, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1 * density);
            // The ring uses centerX for both coordinates, so it is centred in a square view.
            canvas.drawCircle(centerX, centerX, radius, paint);
        } else {
            if(hasBackground) {
                paint.setColor(backgroundColor);
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            }
            if(hasPlayBtn) {
                playDrawable.draw(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        centerPlayDrawable();
        // The stop icon reuses the play icon's centred bounds.
        stopDrawable.setBounds(playDrawable.getBounds());

        // Example width 100: centerX 50, ring radius 27.5, pie radius 23.1, so arcBounds spans
        // about 26.9 to 73.1 on both axes.
        centerX = getWidth() * 0.5f;
        radius = (float) (centerX * 0.55f);

        final float preRadius = (float) (radius * 0.84f);
        final float arcLeft = centerX - preRadius;
        arcBounds = new RectF(arcLeft, arcLeft,
                arcLeft + preRadius * 2, arcLeft + preRadius * 2);
    }

    /**
     * Takes effect on the next draw, since no invalidate is called here.
     */
    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
    }

    /**
     * Also takes effect on the next draw.
     */
    public void setHasPlayBtn(boolean hasPlayBtn) {
        this.hasPlayBtn = hasPlayBtn;
    }

    public void setPlayDrawable(int resId) {
        // Bounds are set here and again in onLayout.
        this.playDrawable = getResources().getDrawable(resId);
        centerPlayDrawable();
        postInvalidate();
    }

    /**
     * Centres the play icon at its intrinsic size in the view's current size.
     */
    private void centerPlayDrawable() {
        int x = (int) ((getWidth() - playDrawable.getIntrinsicWidth()) * 0.5f);
        int y = (int) ((getHeight() - playDrawable.getIntrinsicHeight()) * 0.5f);
        playDrawable.setBounds(x, y, x + playDrawable.getIntrinsicWidth(), y + playDrawable.getIntrinsicHeight());
    }

    public void setPlaying(boolean playing){
        this.playing = playing;
        postInvalidate();
    }

    public void setProgress(int progress){
        this.progress = progress;
        postInvalidate();
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        postInvalidate();
    }
}
