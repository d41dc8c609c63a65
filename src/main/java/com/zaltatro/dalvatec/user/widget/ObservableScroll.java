/*
 * Forwards every scroll-position change of this ScrollView to one listener. The callback carries
 * no coordinates, so a listener that needs the offset must read it from the view itself.
 */
package com.zaltatro.dalvatec.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScroll extends ScrollView {
    private ScrollListener scrollListener;

    public interface ScrollListener {
        void onScrolled();
    }
    public ObservableScroll(Context context) {
        super(context);
    }

    public ObservableScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrolled();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }
}
