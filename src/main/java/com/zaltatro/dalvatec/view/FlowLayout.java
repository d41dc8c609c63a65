/*
 * A ViewGroup that places visible children left to right and starts a new row when the next child,
 * margins included, would pass the content width. onMeasure sizes the view with that rule.
 * onLayout regroups the children into rows, storing each row's views, height and start x in three
 * parallel lists, then positions every child. Container gravity shifts rows horizontally and the
 * whole block vertically; a child's own gravity shifts it within its row.
 */
package com.zaltatro.dalvatec.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.dalvatec.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(14)
public class FlowLayout extends ViewGroup {
    /**
     * Container gravity; horizontal bits choose row alignment and vertical bits the block offset.
     * setGravity always stores both parts.
     */
    private int gravity;
    /**
     * rows, lineHeights and lineOffsets are cleared and refilled together in onLayout, one entry
     * per row at the same index.
     */
    private final List<List<View>> rows;
    private final List<Integer> lineHeights;
    private final List<Integer> lineOffsets;

    public FlowLayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Default is START|TOP, or LEFT|TOP below API 14, where START does not exist.
        this.gravity = (isRtlSupported()?8388611:3) | 48;
        this.rows = new ArrayList<>();
        this.lineHeights = new ArrayList<>();
        this.lineOffsets = new ArrayList<>();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);

        try {
            // Index 0 of the FlowLayout styleable; an absent attribute yields -1, and 0 is also
            // skipped, so the default stays.
            int gravity = a.getInt(0, -1);
            if(gravity > 0) {
                this.setGravity(gravity);
            }
        } finally {
            // recycle runs even if reading throws, so the TypedArray is always released.
            a.recycle();
        }

    }

    private static boolean isRtlSupported() {
        return Build.VERSION.SDK_INT >= 14;
    }

    /**
     * Children added without params fill both dimensions.
     */
    protected FlowLayout.LayoutParams createDefaultLayoutParams() {
        return new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public FlowLayout.LayoutParams createLayoutParams(AttributeSet attr) {
        return new FlowLayout.LayoutParams(this.getContext(), attr);
    }

    protected FlowLayout.LayoutParams createLayoutParams(ViewGroup.LayoutParams params) {
        return new FlowLayout.LayoutParams(params);
    }

    /**
     * Returning false for other types makes ViewGroup convert a child's params through
     * generateLayoutParams when it is added, so later casts to FlowLayout.LayoutParams hold.
     */
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return super.checkLayoutParams(p) && p instanceof FlowLayout.LayoutParams;
    }

    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return this.createDefaultLayoutParams();
    }

    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return this.createLayoutParams(attrs);
    }

    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return this.createLayoutParams(params);
    }

    public int getGravity() {
        return this.gravity;
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.rows.clear();
        this.lineHeights.clear();
        this.lineOffsets.clear();
        // Content width that rows wrap against; both side paddings are excluded.
        int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int height = this.getHeight();
        int verticalGravityMask = this.gravity & 112;
        int horizontalGravityMask = this.gravity & 7;
        // Running y of the next row, starting at the top padding; after the loop it holds top
        // padding plus all row heights.
        int paddingtop = this.getPaddingTop();
        List<View> row = new ArrayList<>();
        float horizontalBias = 0.0F;
        // 1 is CENTER_HORIZONTAL and 5 is RIGHT; END also masks to 5. Any other value, such as
        // LEFT or START, keeps bias 0 and aligns rows left.
        switch(horizontalGravityMask) {
            case 1:
                horizontalBias = 0.5F;
                break;
            case 5:
                horizontalBias = 1.0F;
        }

        int lineWidth = 0;
        int lineHeight = 0;
        for(int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            // Gone children (8) take no space and join no row.
            if(child.getVisibility() != 8) {
                FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams)child.getLayoutParams();
                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                int childHeight = child.getMeasuredHeight() + lp.bottomMargin;
                childHeight += lp.topMargin;
                // The current row closes before the child that would overflow it. A child wider
                // than the content width on an empty row still closes that empty row, adding a
                // 0-height row before it.
                if(lineWidth + childWidth > width) {
                    this.lineHeights.add(Integer.valueOf(lineHeight));
                    this.rows.add(row);
                    // Row start x is the unused width times the bias, plus left padding. Example:
                    // width 300, row 200, centered gives 0.5*100 = 50 plus padding.
                    this.lineOffsets.add(Integer.valueOf((int)(horizontalBias * (float)(width - lineWidth)) + this.getPaddingLeft()));
                    paddingtop += lineHeight;
                    lineHeight = 0;
                    lineWidth = 0;
                    row = new ArrayList<>();
                }

                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
                row.add(child);
            }
        }

        // The last row is never closed inside the loop, so it is added here; with no visible
        // children this is one empty row of height 0.
        this.lineHeights.add(Integer.valueOf(lineHeight));
        this.rows.add(row);
        this.lineOffsets.add(Integer.valueOf((int)(horizontalBias * (float)(width - lineWidth)) + this.getPaddingLeft()));
        paddingtop += lineHeight;
        int verticalOffset = 0;
        // 16 is CENTER_VERTICAL and 80 is BOTTOM. Example: height 500, top padding 10, rows of 120
        // and 80 give paddingtop 210 and a centered offset of (500-210)/2 = 145. Bottom padding is
        // not counted, and other values leave 0.
        switch(verticalGravityMask) {
            case 16:
                verticalOffset = (height - paddingtop) / 2;
                break;
            case 80:
                verticalOffset = height - paddingtop;
        }

        int top = this.getPaddingTop();
        int index = 0;

        for(int rowCount = this.rows.size(); index < rowCount; ++index) {
            int rowHeight = this.lineHeights.get(index).intValue();
            List<View> rowViews = this.rows.get(index);
            int left = this.lineOffsets.get(index).intValue();

            for(int position = 0, rowSize = rowViews.size(); position < rowSize; ++position) {
                View view = rowViews.get(position);
                if(view.getVisibility() != 8) {
                    FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams)view.getLayoutParams();
                    // A child with MATCH_PARENT (-1) height is measured again with an exact spec
                    // of the row height minus its vertical margins, so it fills its row.
                    if(lp.height == -1) {
                        // width is taken from the content width, as in onMeasure
                        int widthSpec;
                        // 1073741824 is MeasureSpec.EXACTLY and -2147483648 is AT_MOST; a
                        // WRAP_CONTENT width may use up to the full content width.
                        int widthMode = 1073741824;
                        if(lp.width == -1) {
                            widthSpec = width - (lp.leftMargin + lp.rightMargin);
                        } else if(lp.width >= 0) {
                            widthSpec = lp.width;
                        } else {
                            widthSpec = width;
                            widthMode = -2147483648;
                        }

                        int heightSpec = rowHeight - lp.topMargin - lp.bottomMargin;
                        int heightMode = 1073741824;
                        view.measure(MeasureSpec.makeMeasureSpec(widthSpec, widthMode), MeasureSpec.makeMeasureSpec(heightSpec, heightMode));
                    }

                    int measuredWidth = view.getMeasuredWidth();
                    int measuredHeight = view.getMeasuredHeight();
                    int delta = 0;
                    if(Gravity.isVertical(lp.gravity)) {
                        // The switch tests the vertical bits, so 16 (center) or 80 (bottom) move
                        // the child; otherwise it stays at the row top.
                        switch(lp.gravity & 112) {
                            case 16:
                                delta = (rowHeight - measuredHeight - lp.topMargin - lp.bottomMargin) / 2;
                                break;
                            case 80:
                                delta = rowHeight - measuredHeight - lp.topMargin - lp.bottomMargin;
                        }
                    }

                    // x is the row offset plus left margin; y adds row top, top margin, in-row
                    // delta and the block's vertical offset.
                    view.layout(lp.leftMargin + left, top + lp.topMargin + delta + verticalOffset, left + measuredWidth + lp.leftMargin, top + measuredHeight + lp.topMargin + delta + verticalOffset);
                    // Advances past both margins, so the next child's left margin begins after
                    // this child's right margin.
                    left = left + measuredWidth + lp.leftMargin + lp.rightMargin;
                }
            }

            // Rows stack with no gap; each is as tall as its tallest child with margins.
            top += rowHeight;
        }

    }

    /**
     * super.onMeasure sets a default size, which setMeasuredDimension replaces below.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight();
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int currentWidth = 0;
        // Both vertical paddings are counted once; each finished row's height is added.
        int currentHeight = this.getPaddingTop() + this.getPaddingBottom();
        int lineWidth = 0;
        int lineHeight = 0;
        int childCount = this.getChildCount();

        for(int j = 0; j < childCount; ++j) {
            View child = this.getChildAt(j);
            boolean lastChild = j == childCount - 1;
            // A gone child adds nothing, but if it is last it still closes the open row, since no
            // later child will.
            if(child.getVisibility() == 8) {
                if(lastChild) {
                    currentWidth = Math.max(currentWidth, lineWidth);
                    currentHeight += lineHeight;
                }
            } else {
                // This measure is superseded by child.measure below, whose specs decide the sizes
                // used.
                this.measureChildWithMargins(child, widthMeasureSpec, lineWidth, heightMeasureSpec, currentHeight);
                FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams)child.getLayoutParams();
                int childWidthSpec;
                int childHeightSpec;
                if(lp.width == -1) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(sizeWidth - (lp.leftMargin + lp.rightMargin), 1073741824);
                } else if(lp.width >= 0) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, 1073741824);
                } else {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(sizeWidth, -2147483648);
                }

                // A fixed height is exact. Otherwise an UNSPECIFIED parent (mode 0) passes
                // UNSPECIFIED on, and any other mode caps the child at the parent's height.
                if(lp.height >= 0) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, 1073741824);
                } else if(modeHeight == 0) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(0, 0);
                } else {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(sizeHeight, -2147483648);
                }

                child.measure(childWidthSpec, childHeightSpec);
                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                // Same wrap test as onLayout, but the overflowing child starts the new row
                // directly. Example: content width 300 and children 120x40, 120x50, 120x30 give
                // rows 240x50 and 120x30, so width 240 and height 80, plus paddings.
                if(lineWidth + childWidth > sizeWidth) {
                    currentWidth = Math.max(currentWidth, lineWidth);
                    currentHeight += lineHeight;
                    lineWidth = childWidth;
                    lineHeight = childHeight;
                } else {
                    lineWidth += childWidth;
                    lineHeight = Math.max(lineHeight, childHeight);
                }

                if(lastChild) {
                    currentWidth = Math.max(currentWidth, lineWidth);
                    currentHeight += lineHeight;
                }
            }
        }

        currentWidth += this.getPaddingLeft() + this.getPaddingRight();
        // Only EXACTLY uses the spec size; under AT_MOST the computed width is returned without
        // being capped to the spec.
        int finalWidth = modeWidth == 1073741824?MeasureSpec.getSize(widthMeasureSpec):currentWidth;
        int finalHeight = modeHeight == 1073741824?sizeHeight:currentHeight;
        this.setMeasuredDimension(finalWidth, finalHeight);
    }

    /**
     * Compares before filling in defaults, so passing the stored value does nothing. 8388615 is
     * the relative horizontal mask: START or LEFT is added when no horizontal bits are set, and
     * TOP (48) when none of the vertical mask 112 are. requestLayout then re-places the rows.
     */
    @TargetApi(14)
    public void setGravity(int gravity) {
        if(this.gravity != gravity) {
            if((8388615 & gravity) == 0) {
                gravity |= isRtlSupported()?8388611:3;
            }

            if((gravity & 112) == 0) {
                gravity |= 48;
            }

            this.gravity = gravity;
            this.requestLayout();
        }

    }

    public static class LayoutParams extends MarginLayoutParams {
        /**
         * -1 matches neither 16 nor 80 in onLayout, so such a child sits at the top of its row.
         */
        public int gravity = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);

            try {
                // Index 0 of FlowLayout_Layout; an absent attribute gives -1.
                this.gravity = a.getInt(0, -1);
            } finally {
                a.recycle();
            }

        }

        /**
         * Copies only width and height from generic params, so margins start at 0 and gravity
         * stays -1.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
