/*
 * Shows a horizontally scrolling strip of text titles through Gallery, with an internal adapter
 * that builds fixed-size TextViews, and draws a rounded highlight bar along the bottom edge at the
 * center. setTitles fills the adapter and stores the size, color and corner settings that getView
 * and onDraw read. onDraw derives the bar width from the first child's x position, so the bar is
 * narrowest when an item sits centered and widest halfway between items.
 */
package com.dalvatec.record.video.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.dalvatec.record.R;

import java.util.ArrayList;
import java.util.List;

public class TitleViewPager extends Gallery {
    private final String tag = "TitleViewPager";
    private TitleAdapter adapter;
    private Paint roundPaint;
    /**
     * Size in dip, applied to each TextView in getView.
     */
    private float textSize = 10;
    private int itemWidth;
    private int itemHeight;
    private ColorStateList textColor;
    private int firstCenterX;
    /**
     * Distance in px between the left edges of two adjacent children, measured in onDraw rather
     * than taken from setSpacing.
     */
    private int itemSpacing;
    private int prevStartX;
    /**
     * Midpoint between the centered item's left edge and the position one step to its left; zero
     * until measured, which onDraw uses as its not-yet-measured mark.
     */
    private int anchorX;
    private int cornerRadius = 0;
    RectF highlightRect = new RectF();
    private boolean shadowEnabled = true;
    private class TitleAdapter extends BaseAdapter {
        private List<String> titles = new ArrayList<>();

        public void clearTitles() {
            titles.clear();
            notifyDataSetChanged();
        }

        public void addTitle(String title) {
            titles.add(title);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the title string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            if (convertView == null) {
                textView = new TextView(parent.getContext());
                // New views take itemWidth and itemHeight as they are at creation; recycled views
                // keep that size.
                textView.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                convertView = textView;
            } else {
                textView = (TextView) convertView;
            }
            textView.setText(titles.get(position));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            textView.setTextColor(textColor);
            // Shadow and text color are reapplied on every bind, so setShadow and setTextColor
            // show once views are rebound.
            if (shadowEnabled) {
                textView.setShadowLayer(2, 2, 2, getResources().getColor(R.color.dalvatec_black_20));
            } else {
                textView.setShadowLayer(0, 0, 0, getResources().getColor(R.color.dalvatec_transparent));
            }
            return convertView;
        }
    }

    public TitleViewPager(Context context) {
        this(context, null);
    }

    public TitleViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new TitleAdapter();
        setAdapter(adapter);
        roundPaint = new Paint();
        roundPaint.setAntiAlias(true);
    }

    public void setTitles(String[] titles, float textSize, int itemWidth, int itemHeight, ColorStateList textColor, int itemSpacing, int cornerRadius, int collColor) {
        // Null titles keep the current list, while the other settings still update; each addTitle
        // notifies the adapter.
        if (titles != null) {
            adapter.clearTitles();
            for (int i = 0; i < titles.length; i++) {
                adapter.addTitle(titles[i]);
            }
        }
        setSpacing(itemSpacing);
        this.textColor = textColor;
        this.textSize = textSize;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.cornerRadius = cornerRadius;
        roundPaint.setColor(collColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Two children are needed to measure the pitch between items.
        if (getChildCount() > 1) {
            float currentPos = getChildAt(0).getX();
            if (anchorX == 0) {
                itemSpacing = (int) (getChildAt(1).getX() - currentPos);
                firstCenterX = getWidth() / 2 - itemWidth / 2;
                prevStartX = firstCenterX - itemSpacing;
                anchorX = (firstCenterX + prevStartX) / 2;
            }

            // pos counts the whole pitches the first child has scrolled left of the centered
            // position, and adjustStart is the matching midpoint for that step.
            int pos = (int) ((firstCenterX - currentPos) / itemSpacing);
            int adjustStart = anchorX - pos * itemSpacing;
            // For example, width 400, itemWidth 100, pitch 120 and cornerRadius 4 give
            // firstCenterX 150 and anchorX 90. With the first child at 150 the distance is 60, so
            // the width is 60 + 16 - 60 = 16 px. With the first child at 90 the distance is 0, so
            // the width is 76 px.
            int translateX = itemSpacing / 2 + 4 * cornerRadius - (int) Math.abs(currentPos - adjustStart);
            // The bar is 2 * cornerRadius tall at the bottom edge and is drawn only when
            // cornerRadius is positive.
            if(cornerRadius>0) {
                highlightRect.set(getWidth() / 2 - translateX / 2, getHeight() - cornerRadius * 2, getWidth() / 2 + translateX / 2, getHeight());
                canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, roundPaint);
            }
        }
    }

    public void setRoundColor(int color) {
        roundPaint.setColor(color);
        invalidate();
    }

    public void setShadow(boolean enabled){
        shadowEnabled = enabled;
    }

    public void setTextColor(ColorStateList color){
        textColor = color;
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }

    }
}
