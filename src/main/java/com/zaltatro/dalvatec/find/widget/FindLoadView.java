/*
 * Draws a square loading indicator: the user's avatar, inflated as a child, over two rings that
 * grow from the centre and a quarter-circle wedge that spins. A self-reposting 30 ms runnable,
 * started on attach and removed on detach, advances each PulseAnimator and invalidates.
 * dispatchDraw then paints the rings and wedge from the animators' progress before drawing the
 * children. The side length is fixed once in the constructor.
 */
package com.zaltatro.dalvatec.find.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.FloatEvaluator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class FindLoadView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both colours carry an alpha byte, so the rings and the wedge are translucent.
     */
    private int ringColor = Color.parseColor("#33FF3E77");
    private int arcColor = Color.parseColor("#B3FF4250");
    private final int size;
    private RectF arcBounds;
    private FloatEvaluator evaluator;
    private final PulseAnimator rotationAnimator = new PulseAnimator(1600);
    private final List<PulseAnimator> circles = new ArrayList<PulseAnimator>();

    public FindLoadView(Context context) {
        this(context, null);
    }

    public FindLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindLoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_find_loading_user, this);
        userPhoto = (SimpleDraweeView) findViewById(R.id.user_photo);
        userPhoto.setImageURI(UserSession.getUserIcon());
        int radius = (int) (80 * getResources().getDisplayMetrics().density);
        // Four times an 80 dp radius, capped at 85% of screen width; at density 2 the radius is
        // 160 px, and on a 720 px screen min(640, 612) gives 612.
        size = Math.min((int) (radius * 4), (int) (ScreenUtils.getScreenWidth() * 0.85f));
        float ovalSize = radius * 3;
        // Centres a 3×radius square inside the view: with size 612 and radius 160 the oval is 480,
        // start is 66 and the bounds run from 66 to 546.
        float start = (size - ovalSize) * 0.5f;
        arcBounds = new RectF(start, start, start + ovalSize, start + ovalSize);
        evaluator = new FloatEvaluator();
        // Each ring pulses over 2100 ms, and the second starts 1050 ms later, half a period apart.
        for (int i = 0; i < 2; i++) {
            PulseAnimator circle = new PulseAnimator(1400 + 700);
            circle.setDelay(i * 1050);
            circles.add(circle);
        }
    }

    /**
     * Each tick is assumed to be exactly 30 ms, matching the step in PulseAnimator.update; real
     * frame time is not measured.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            for (PulseAnimator circle : circles) {
                circle.update();
            }
            rotationAnimator.update();
            invalidate();

            postDelayed(this, 30);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        userPhoto.setImageURI(UserSession.getUserIcon());
        // Removing first keeps repeated attaches from running two loops at once.
        removeCallbacks(refreshTask);
        postDelayed(refreshTask, 30);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(refreshTask);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and measures the children at exactly size × size.
        int sizeSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(sizeSpec, sizeSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painted before super.dispatchDraw, so the rings and wedge sit behind the children; ring
        // radius runs from 0 to size/2 with progress.
        paint.setColor(ringColor);
        int x = getWidth() / 2, y = getHeight() / 2;
        int maxRadius = size / 2;
        for (PulseAnimator circle : circles) {
            canvas.drawCircle(x, y, evaluator.evaluate(circle.getProgress(), 0, maxRadius), paint);
        }

        canvas.save();
        paint.setColor(arcColor);
        float rotate = evaluator.evaluate(rotationAnimator.getProgress(), 0, 360);
        canvas.rotate(rotate, x, y);
        // useCenter is true, so a 90° pie slice is drawn from the centre and turned by progress ×
        // 360°.
        canvas.drawArc(arcBounds, 0, 90, true, paint);
        canvas.restore();
        super.dispatchDraw(canvas);
    }

    private SimpleDraweeView userPhoto;

    /**
     * Progress runs from 0 to 1 in fixed 30 ms steps once the delay is used up. When elapsed
     * reaches duration, progress is 1 for that tick and elapsed wraps to 0; with 2100 ms that
     * happens on tick 70.
     */
    private static final class PulseAnimator {
        float progress;
        float delay;
        final int duration;
        float elapsed;

        PulseAnimator(int duration) {
            this.duration = duration;
        }

        float getProgress() {
            return progress;
        }

        /**
         * Counted down 30 ms per update; 1050 takes 35 ticks before the ring starts to move.
         */
        void setDelay(float delay) {
            this.delay = delay;
        }

        public void update() {
            if (delay > 0) {
                delay -= 30;
            } else {
                elapsed += 30;
                progress = Math.min(elapsed / duration, 1f);
                if (elapsed >= duration) {
                    elapsed = 0f;
                }
            }
        }
    }
}
