/*
 * A TextView that moves its compound drawables so that drawable and text are centered together
 * instead of being pinned to the view's edges. centerDrawables computes the bounds from the
 * measured size, the single-line text width and the layout height, plus or minus the stored
 * drawable padding. It runs after each measure and each setText, and is skipped while getLayout is
 * null.
 */
package com.zaltatro.dalvatec.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {
  /**
   * Copy of the value last given to setCompoundDrawablePadding, kept so centerDrawables can add or
   * subtract it.
   */
  private int drawablePadding;

  public DrawableCenterTextView(Context context) {
    super(context);
  }

  public DrawableCenterTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Offsets are applied through setBounds relative to where TextView draws each drawable; only
   * drawables that are present are touched.
   */
  private void centerDrawables() {
    if (getLayout() != null) {
      int tW = getMeasuredWidth();
      int tH = getMeasuredHeight();

      float lW = 0.0f;
      int lH = 0;
      // Empty text leaves lW and lH at 0, so a drawable is centered on its own.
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
        // Half the width left over after drawable and text, less the padding, so drawable and text
        // together sit mid-width.
        int left = (int) ((tW - dW - lW) * 0.5f) - drawablePaddingTmp;
        int right = left + dW;
        temp.setBounds(left, 0, right, temp.getIntrinsicHeight());
      }

      // center topDrawable
      temp = drawables[1];
      if (null != temp) {
        drawablePaddingTmp = drawablePadding;
        dH = temp.getIntrinsicHeight();
        // Example: tH 100, dH 30, lH 40 gives (100-30-40)/2 = 15, so the drawable starts 15 pixels
        // down, less the padding, with the text below.
        int top = (int) ((tH - dH - lH) * 0.5f) - drawablePaddingTmp;
        int bottom = top + dH;

        temp.setBounds(0, top, temp.getIntrinsicWidth(), bottom);
      }

      // center rightDrawable
      temp = drawables[2];
      if (null != temp) {
        drawablePaddingTmp = drawablePadding;
        dW = temp.getIntrinsicWidth();
        // TextView draws this drawable at the right edge, so a negative left moves it inward.
        int left = (int) ((lW + dW - tW) * 0.5f) + drawablePaddingTmp;
        int right = left + dW;
        temp.setBounds(left, 0, right, temp.getIntrinsicHeight());
      }

      // center bottomDrawable
      temp = drawables[3];
      if (null != temp) {
        drawablePaddingTmp = drawablePadding;
        dH = temp.getIntrinsicHeight();
        // Drawn from the bottom edge, so with the same numbers it starts (40+30-100)/2 = -15 from
        // there, plus the padding.
        int top = (int) ((lH + dH - tH) * 0.5f) + drawablePaddingTmp;
        int bottom = top + dH;
        temp.setBounds(0, top, temp.getIntrinsicWidth(), bottom);
      }
    }
  }

  /**
   * Measured size is only known after super.onMeasure, so centering comes after it.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    centerDrawables();
  }

  @Override
  public void setCompoundDrawablePadding(int pad) {
    super.setCompoundDrawablePadding(pad);
    // Stored after super so centering uses the same padding TextView applies.
    drawablePadding = pad;
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    super.setText(text, type);
    // Text change alters lW and lH; the call is a no-op before the first layout.
    centerDrawables();
  }

}
