/*
 * Extends an EditText with a clear button: while the field is focused and holds text, onDraw
 * paints a delete icon at its right edge, and a touch-down inside that icon empties the text. The
 * drawable is loaded and its bounds are fixed on the first such draw. onTouchEvent hit-tests
 * against those same bounds, so no tap can clear the text before the icon has been drawn once.
 */
package com.zaltatro.dalvatec.login.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import android.support.v4.content.ContextCompat;
import com.zaltatro.dalvatec.R;

public class CloseEditText extends EditText {

    private Drawable clearIcon;

    public CloseEditText(Context context) {
        super(context);
    }

    public CloseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isFocused() && getText().length() > 0) {
            // Bounds are set only when the icon is first loaded, from the view size at that
            // moment. For example, a 100 px tall view with a 40 px icon gives top 30 and bottom
            // 70, and a later resize keeps these bounds.
            if (clearIcon == null) {
                clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.loginpage_btn_delete);
                final int top = (getHeight() - clearIcon.getIntrinsicHeight()) / 2;
                clearIcon.setBounds(getWidth() - clearIcon.getIntrinsicWidth(),
                        top,
                        getWidth(),
                        top + clearIcon.getIntrinsicHeight());
            }
            clearIcon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // The hit test applies only while the icon is shown (focused, non-empty). Any ACTION_DOWN
        // inside its bounds then clears the text and consumes the event.
        if (clearIcon != null && isFocused() && getText().length() > 0
                && event.getAction() == MotionEvent.ACTION_DOWN
                && clearIcon.getBounds().contains((int) event.getX(), (int) event.getY())) {
            getText().clear();
            result = true;
        } else {
            // Touches outside the icon, or while it is hidden, get the normal EditText handling.
            result = super.onTouchEvent(event);
        }
        return result;
    }
}
