/*
 * Draws a line of text near the bottom of the view, with an optional full-size image behind it and
 * an optional watermark in the top-left corner. Sizes come from a scale factor that onSizeChanged
 * recomputes from the view size. The drawing code is static, so the same layout can be rendered
 * onto any canvas of a given size. Text is drawn twice, first as a dark offset outline and then in
 * white on top, so it stays readable over light frames.
 */
package com.dalvatec.record.video.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dalvatec.camera.CameraPreview;
import com.dalvatec.draft.ApiProvider;
import com.dalvatec.utils.DeviceUtils;
import android.support.v4.content.ContextCompat;

public class LyricWordView extends View {
    private Drawable firstFrame;
    private String text = "";

    public LyricWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LyricWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void drawFirstFrame(Canvas canvas) {
        // The image draws only while it is marked visible; setFirstFrameVisible toggles this flag
        // and redraws.
        if (firstFrame != null && firstFrame.isVisible()) {
            if(firstFrame.getBounds().isEmpty()) {
                // Empty bounds are widened to the whole view, so an image set without bounds fills
                // the view.
                firstFrame.setBounds(new Rect(0, 0, getWidth(), getHeight()));
            }
            firstFrame.draw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    private Drawable watermark;

    @Override
    protected void onDraw(Canvas canvas) {
        if (text != null) {
            // The image is painted first so that the watermark and text are drawn over it.
            drawFirstFrame(canvas);
            drawLyric(canvas, text, getWidth(), getHeight(), watermark, scale);
        }
    }

    private float scale = 1f;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputed on every size change, so text and watermark sizes follow the view's current
        // dimensions.
        scale = CameraPreview.computeScale(w, h);
    }

    public void setFirstFrame(Drawable firstFrame) {
        this.firstFrame = firstFrame;
    }

    public void setFirstFrameVisible(boolean visible) {
        if (firstFrame != null) {
            firstFrame.setVisible(visible, false);
        }
        // postInvalidate queues a redraw, so this can be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    public void setWatermark(int resId) {
        Drawable dr = ContextCompat.getDrawable(ApiProvider.getContext(), resId);
        // These intrinsic bounds are replaced on every drawLyric call by the scaled logo size.
        dr.setBounds(new Rect(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight()));
        watermark = dr;
    }

    public static void drawLyric(final Canvas canvas, final String lyric, final int width,
                                 final int height, Drawable watermark, float scale) {
        // Every size is multiplied by scale, so with scale 1 the text is 25 units high after
        // DeviceUtils.toPixels and the logo is 80 by 20.
        final float textSize = DeviceUtils.toPixels(0, 25 * scale);
        final int border = (int) DeviceUtils.toPixels(0, 1 * scale);
        final int shadowDx = (int) (1 * scale);
        final int shadowDy = (int) (2 * scale);
        final int margin = (int) DeviceUtils.toPixels(0, 1 * scale);
        final int logoX = (int) DeviceUtils.toPixels(0, 20 * scale);
        final int logoW = (int) DeviceUtils.toPixels(0, 80 * scale);
        final int logoH = (int) DeviceUtils.toPixels(0, 20 * scale);
        if (watermark != null) {
            // Changes the watermark's own bounds rectangle in place and then moves it by logoX on
            // both axes, placing it logoX in from the top and left edges.
            watermark.getBounds().set(0, 0, logoW, logoH);
            watermark.getBounds().offset(logoX, logoX);
            watermark.draw(canvas);
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        float bw = textPaint.measureText(lyric, 0, lyric.length());
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The line's height is the font's ascent-to-descent span, rounded up, plus 2.
        int bh = (int) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 2);
        // Centers the text horizontally and puts its baseline bh + margin above the bottom edge,
        // e.g. width 720, text 300 wide gives x 210; height 1000, bh 40, margin 3 gives y 957.
        float x = (width - bw) / 2;
        float y = height - bh - margin;

        TextPaint stroke = new TextPaint();
        stroke.setStyle(Paint.Style.FILL_AND_STROKE);
        stroke.setAntiAlias(textPaint.isAntiAlias());
        stroke.setTextSize(textPaint.getTextSize());
        stroke.setStrokeWidth(border);
        stroke.setColor(Color.parseColor("#4C1D1C2A"));
        // The outline is drawn first, shifted by the shadow offsets, so the white text painted
        // next covers it and only the offset edge shows.
        canvas.drawText(lyric, x + shadowDx, y + shadowDy, stroke);
        canvas.drawText(lyric, x, y, textPaint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
    }
}
