// Stand-in for SVGAPlayer (JitPack only, not on Maven Central): the view that plays an animation.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Keeps the animation's clock without drawing frames: a start runs the set number of loops (0 is
 * endless) and then reports finished; a stop ends it without a report.
 */
public class SVGAImageView extends ImageView {
    private int loops;
    private SVGACallback callback;
    private boolean animating;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            animating = false;
            if (callback != null) {
                callback.onStep(0, 1.0);
                callback.onFinished();
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        removeCallbacks(finish);
        animating = true;
        if (loops > 0) {
            postDelayed(finish, loops * SVGAVideoEntity.LOOP_MILLIS);
        }
    }

    public void stopAnimation() {
        removeCallbacks(finish);
        animating = false;
    }
}
