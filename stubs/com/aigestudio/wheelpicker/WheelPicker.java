// Stand-in (small working replacement) for the WheelPicker widget (com.aigestudio.wheelpicker), which no registry serves: a vertical scroll wheel of items.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its items as a wheel: the current item in the middle, visibleItemCount items above and
 * below it. Dragging turns the wheel; on release it settles on the nearest item and tells the
 * OnItemSelectedListener.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data = new ArrayList();
    private OnItemSelectedListener listener;
    private int currentItemPosition;
    /**
     * Counts the items on each side of the middle, so the default 2 shows five rows; the library's
     * own count is the number of rows shown in all.
     */
    private int visibleItemCount = 2;
    private int itemSpace;
    private boolean atmospheric;
    private float downY;
    private float dragOffset;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        itemSpace = (int) (12 * density);
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        if (currentItemPosition >= this.data.size()) {
            currentItemPosition = Math.max(0, this.data.size() - 1);
        }
        requestLayout();
        invalidate();
    }

    public List getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        currentItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        requestLayout();
        invalidate();
    }

    /**
     * Fades the items away from the middle.
     */
    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    private int itemHeight() {
        return (int) (paint.getFontSpacing() + itemSpace);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (Object item : data) {
            width = Math.max(width, (int) paint.measureText(String.valueOf(item)));
        }
        int height = itemHeight() * (visibleItemCount * 2 + 1);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float textOffset = -(paint.descent() + paint.ascent()) / 2f;
        for (int i = -visibleItemCount - 1; i <= visibleItemCount + 1; i++) {
            int position = currentItemPosition + i;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + dragOffset;
            int alpha = 255;
            if (atmospheric) {
                float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (visibleItemCount + 1)));
                alpha = (int) (255 * (1f - distance * 0.8f));
            }
            // The text colour is fixed here, while the library lets both the item and the
            // selected-item text colours be set.
            paint.setColor(Color.argb(alpha, 0x33, 0x33, 0x33));
            canvas.drawText(String.valueOf(data.get(position)), getWidth() / 2f, y + textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the wheel jumps straight to the rounded step count; the library's
                // wheel flings and scrolls with a Scroller before it settles.
                int steps = Math.round((event.getY() - downY) / itemHeight());
                dragOffset = 0;
                int position = Math.max(0, Math.min(data.size() - 1, currentItemPosition - steps));
                currentItemPosition = position;
                invalidate();
                if (listener != null && !data.isEmpty()) {
                    listener.onItemSelected(this, data.get(position), position);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
