/*
 * Implements a collapsible menu where child 0 is a center button and every later child is a record
 * button. On the first layout that has record children, each record button's laid-out position is
 * stored and the button hidden. collapse animates every record button from its stored position to
 * the center button's position, hides it, and rotates a selected center button back. While the
 * view is selected it consumes touch events, collapses after each finger lift and turns Back into
 * a collapse.
 */
package com.zaltatro.dalvatec.home.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Array;

public class SelectRecordView extends RelativeLayout {
    private IntEvaluator evaluator;
    /**
     * Read after super construction, so it is non-null when XML set a background; only when it is
     * null does collapse also fade a black backdrop.
     */
    private Drawable originalBackground;
    private boolean isLaidOut;
    private int originLeft;
    private int originTop;
    /**
     * Row i holds the left and top of child i + 1, because child 0 is the center button.
     */
    private int[][] childPositions;

    public SelectRecordView(Context context) {
        this(context, null);
    }

    public SelectRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.evaluator = new IntEvaluator();
        this.originalBackground = getBackground();
    }

    /**
     * The interpolated fraction is fed to the IntEvaluator, so at f = 0.5 with a stored left of
     * 100 and an origin of 300 the left becomes 200. The anticipate curve first dips below zero,
     * so the buttons back off slightly before converging.
     */
    private void animateToPosition(View child, int[] position) {
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0f});
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                child.setTop(SelectRecordView.this.evaluator.evaluate(f, Integer.valueOf(position[1]), Integer.valueOf(SelectRecordView.this.originTop)));
                child.setLeft(SelectRecordView.this.evaluator.evaluate(f, Integer.valueOf(position[0]), Integer.valueOf(SelectRecordView.this.originLeft)));
                if (SelectRecordView.this.originalBackground == null) {
                    // Alpha goes from 180 toward 0 as the fraction rises, so the backdrop clears
                    // as the buttons close in.
                    SelectRecordView.this.setBackgroundColor(Color.argb(SelectRecordView.this.evaluator.evaluate(f, 180, 0).intValue(), 0, 0, 0));
                }
            }
        });
        animator.setInterpolator(new AnticipateInterpolator(2.0f));
        animator.setDuration(200L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE rather than GONE, so the buttons keep their layout space.
                child.setVisibility(View.INVISIBLE);
            }

            // Cancel runs the same code, so an interrupted collapse still leaves the button
            // hidden.
            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    /**
     * Does nothing unless the view is selected. The center button turns from 45 to 0 degrees
     * around its middle and is deselected when that ends; record buttons animate in reverse child
     * order and the view is deselected at once. With no record children, the view's own selected
     * state is left unchanged.
     */
    public void collapse() {
        if (isSelected()) {
            int count = getChildCount();
            if (count != 0) {
                View centerButton = getChildAt(0);
                if (centerButton.isSelected()) {
                    centerButton.setPivotX(centerButton.getWidth() * 0.5f);
                    centerButton.setPivotY(centerButton.getHeight() * 0.5f);
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(centerButton, "rotation", new float[]{45.0f, 0.0f}).setDuration(100L);
                    rotation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            centerButton.setSelected(false);
                        }
                    });
                    rotation.start();
                }
                int count2 = count - 1;
                if (count2 != 0) {
                    for (int i = count2 - 1; i >= 0; i--) {
                        animateToPosition(getChildAt(i + 1), this.childPositions[i]);
                    }
                    setSelected(false);
                }
            }
        }
    }

    @Override // android.view.ViewGroup, android.view.View
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Action 1 is ACTION_UP; collapse is posted so it runs after this dispatch, letting
        // children finish handling the lift first. Returning true while selected keeps the rest of
        // each gesture coming to this view.
        if (ev.getActionMasked() == 1 && isSelected()) {
            post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    SelectRecordView.this.collapse();
                }
            });
        }
        return isSelected() || handled;
    }

    @Override // android.view.View
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back collapses the menu instead of being passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && isSelected()) {
            collapse();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override // android.widget.RelativeLayout, android.view.ViewGroup
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The capture runs once, but isLaidOut is set only after record buttons were found, so a
        // layout without them is retried on the next pass. An existing array is reused if it is
        // large enough.
        if (!this.isLaidOut) {
            int count = getChildCount();
            if (count != 0) {
                View centerButton = getChildAt(0);
                this.originLeft = centerButton.getLeft();
                this.originTop = centerButton.getTop();
                int childCount = count - 1;
                if (childCount != 0) {
                    if (this.childPositions == null || this.childPositions.length < childCount) {
                        this.childPositions = (int[][]) Array.newInstance(Integer.TYPE, childCount, 2);
                    }
                    // remember where each record button was laid out, then hide it
                    for (int i = 0; i < childCount; i++) {
                        View record = getChildAt(i + 1);
                        this.childPositions[i][0] = record.getLeft();
                        this.childPositions[i][1] = record.getTop();
                        record.setVisibility(View.INVISIBLE);
                    }
                    this.isLaidOut = true;
                }
            }
        }
    }
}
