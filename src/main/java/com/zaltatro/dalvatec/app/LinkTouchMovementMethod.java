/*
 * Handles only down and up touches itself. Each one is mapped to a character offset and the first
 * ClickableSpan found there; up fires the span's onClick, while down just claims the gesture.
 * Every other action goes to LinkMovementMethod.
 */
package com.zaltatro.dalvatec.app;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets the clickable spans of a text (the agreement links of the login page) take taps, while a
 * tap outside them passes through and leaves no selection behind.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            ClickableSpan span = findSpan(widget, buffer, event);
            if (span == null) {
                Selection.removeSelection(buffer);
                // Returning false leaves the touch for the TextView's normal handling, and
                // removing the selection leaves no highlight behind.
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                span.onClick(widget);
                Selection.removeSelection(buffer);
            }
            // A down over a span is consumed so the gesture stays with the text; the click itself
            // runs only on up.
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        if (widget.getLayout() == null) {
            return null;
        }
        // Moves from view to layout coordinates by subtracting padding and adding scroll. For
        // example, a tap at x 50 with 10 left padding and no scroll gives layout x 40.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = widget.getLayout().getLineForVertical(y);
        int offset = widget.getLayout().getOffsetForHorizontal(line, x);
        // An empty range at the offset returns the spans covering that character; when several do,
        // the first one returned wins.
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
