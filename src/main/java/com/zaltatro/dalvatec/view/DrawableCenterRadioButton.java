/*
 * A RadioButton that shifts its compound drawables so that drawable and text sit together in the
 * middle of the button rather than at its edges. centerDrawables sets new bounds from the measured
 * size, the text width and the layout height. It runs after every measure and every setText, and
 * does nothing until a text layout exists.
 */
package com.zaltatro.dalvatec.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class DrawableCenterRadioButton extends RadioButton {

    /**
     * Copy of the value last passed to setCompoundDrawablePadding; centerDrawables uses it to keep
     * the gap between drawable and text.
     */
    private int drawablePadding;

    public DrawableCenterRadioButton(Context context) {
        super(context);
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only bounds change here; TextView still picks each drawable's drawing origin, and these
     * offsets are relative to it. Without a layout, as during construction, nothing moves.
     */
    private void centerDrawables() {
        if (getLayout() != null) {
            int tW = getMeasuredWidth();
            int tH = getMeasuredHeight();

            float lW = 0.0f;
            int lH = 0;
            // With empty text, lW and lH stay 0 and each drawable is centered alone. measureText
            // treats the whole text as one line, while lH is the layout's full height.
            if (length() > 0) {
                lW = getPaint().measureText(getText().toString());
                lH = getLayout().getHeight();

            }

            Drawable[] drawables = getCompoundDrawables();
            Drawable temp;
            int drawablePaddingTmp;
            int dW;
            int dH;

            // center leftDrawable
            temp = drawables[0];
            if (null != temp) {
                drawablePaddingTmp = drawablePadding;
                dW = temp.getIntrinsicWidth();
                // Example: tW 200, dW 24, lW 76 gives (200-24-76)/2 = 50, so the drawable starts
                // 50 pixels in, less the padding, with the text after it.
                int left = (int) ((tW - dW - lW) * 0.5f) - drawablePaddingTmp;
                int right = left + dW;
                temp.setBounds(left, 0, right, temp.getIntrinsicHeight());
            }

            // center topDrawable
            temp = drawables[1];
            if (null != temp) {
                drawablePaddingTmp = drawablePadding;
                dH = temp.getIntrinsicHeight();
                // Vertical counterpart of the left case: half the height left after drawable and
                // text, less the padding; x bounds keep the intrinsic width.
                int top = (int) ((tH - dH - lH) * 0.5f) - drawablePaddingTmp;
                int bottom = top + dH;

                temp.setBounds(0, top, temp.getIntrinsicWidth(), bottom);
            }

            // center rightDrawable
            temp = drawables[2];
            if (null != temp) {
                drawablePaddingTmp = drawablePadding;
                dW = temp.getIntrinsicWidth();
                // TextView draws the right drawable at the right edge, so the same numbers give
                // (76+24-200)/2 = -50 from there, plus the padding.
                int left = (int) ((lW + dW - tW) * 0.5f) + drawablePaddingTmp;
                int right = left + dW;
                temp.setBounds(left, 0, right, temp.getIntrinsicHeight());
            }

            // center bottomDrawable
            temp = drawables[3];
            if (null != temp) {
                drawablePaddingTmp = drawablePadding;
                dH = temp.getIntrinsicHeight();
                // Mirrors the right case vertically: when the content is shorter than the view the
                // offset is negative, moving the drawable up from the bottom edge.
                int top = (int) ((lH + dH - tH) * 0.5f) + drawablePaddingTmp;
                int bottom = top + dH;
                temp.setBounds(0, top, temp.getIntrinsicWidth(), bottom);
            }
        }
    }

    /**
     * centerDrawables must follow super.onMeasure, because tW and tH come from the size that call
     * sets.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        centerDrawables();
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        super.setCompoundDrawablePadding(pad);
        this.drawablePadding = pad;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // New text changes lW and lH, so the bounds are recomputed at once; before the first
        // layout this does nothing.
        centerDrawables();
    }

}
