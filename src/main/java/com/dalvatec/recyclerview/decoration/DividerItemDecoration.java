package com.dalvatec.recyclerview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given size and colour after every item. orientation 0 draws horizontal lines
 * under the items of a vertical list, 1 vertical lines right of the items of a horizontal list.
 * padding insets each line (left/top/right/bottom).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int size;
    private final Rect padding;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation, int size, int color, Rect padding) {
        this.orientation = orientation;
        this.size = size;
        this.padding = padding == null ? new Rect() : padding;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 0) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 0) {
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft() + padding.left, top,
                        parent.getWidth() - parent.getPaddingRight() - padding.right, top + size, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop() + padding.top,
                        left + size, parent.getHeight() - parent.getPaddingBottom() - padding.bottom, paint);
            }
        }
    }
}
