/*
 * A TextView that moves its compound drawables so that each one and the text are centred together
 * as a group, instead of the drawable sitting at the view's edge. Bounds are worked out again
 * after every measure and every text change, and the compound drawable padding is used as an extra
 * gap that pushes the drawable away from the text.
 */
package com.dalvatec.record.music_library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 让四周的 compound drawable 跟随文字居中显示
 */

public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Holds the value last passed to setCompoundDrawablePadding. It is applied on the next measure
     * or setText, not at once.
     */
    private int offset;

    private void layoutDrawables() {
        // There is no layout before the first measure, and setText can run before then.
        if (getLayout() == null) return;
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        float textWidth = 0;
        int textHeight = 0;
        // With empty text, width and height stay 0, so a drawable is centred on its own.
        if (length() > 0) {
            textWidth = getPaint().measureText(getText().toString());
            textHeight = getLayout().getHeight();
        }

        Drawable[] drawables = getCompoundDrawables();
        Drawable leftDrawable = drawables[0];
        if (leftDrawable != null) {
            // Offsets from where TextView draws the left drawable. For example, w=200, drawable
            // 24, text 100 and offset 8 give (200-24-100)/2-8 = 30.
            int left = (int) ((w - leftDrawable.getIntrinsicWidth() - textWidth) * 0.5f) - offset;
            leftDrawable.setBounds(left, 0, left + leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
        }
        Drawable topDrawable = drawables[1];
        if (topDrawable != null) {
            int top = (int) ((h - topDrawable.getIntrinsicHeight() - textHeight) * 0.5f) - offset;
            topDrawable.setBounds(0, top, topDrawable.getIntrinsicWidth(), top + topDrawable.getIntrinsicHeight());
        }
        Drawable rightDrawable = drawables[2];
        if (rightDrawable != null) {
            // The right drawable is drawn at the right edge, so the result is negative and moves
            // it left. The same numbers give (24+100-200)/2+8 = -30.
            int left = (int) ((rightDrawable.getIntrinsicWidth() + textWidth - w) * 0.5f) + offset;
            rightDrawable.setBounds(left, 0, left + rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
        }
        Drawable bottomDrawable = drawables[3];
        if (bottomDrawable != null) {
            // Mirrors the top case using the layout height, moving the bottom drawable up toward
            // the text.
            int top = (int) ((bottomDrawable.getIntrinsicHeight() + textHeight - h) * 0.5f) + offset;
            bottomDrawable.setBounds(0, top, bottomDrawable.getIntrinsicWidth(), top + bottomDrawable.getIntrinsicHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutDrawables();
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        super.setCompoundDrawablePadding(pad);
        offset = pad;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        layoutDrawables();
    }
}
