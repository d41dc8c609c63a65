/*
 * A pop-up row of text items separated by thin white lines, shown in a PopupWindow above an anchor
 * view. populate must run first: it adds the items and measures the view. showAtAnchor then sizes
 * the window from that measurement and centers it over the anchor. Clicking an item reports its
 * index to the ItemClickListener set through setClickListener and dismisses the window.
 */
package com.zaltatro.dalvatec.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvatec.utils.FormatUtils;
import android.support.v4.content.ContextCompat;
import com.zaltatro.dalvatec.R;

public class MessagePopView extends LinearLayout {

    private ItemClickListener clickListener;
    private PopupWindow popupWindow;
    /**
     * Row height in pixels. populate uses it as the layout height, and showAtAnchor uses it as the
     * upward offset from the anchor.
     */
    private int itemHeight = FormatUtils.dpToPx(35);

    public MessagePopView(Context context) {
        super(context);
    }

    public MessagePopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagePopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 按LayoutParams测量View的宽高
     */
    private void measureView(View child) {
        // Positive sizes become EXACTLY specs. WRAP_CONTENT (-2), MATCH_PARENT (-1) and 0 all fall
        // to UNSPECIFIED, so that axis measures to its content. With no LayoutParams nothing is
        // measured and the measured sizes stay 0.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params != null) {
            int childWidthSpec;
            int childHeightSpec;
            if (params.width > 0) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            if (params.height > 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    /**
     * 将view水平居中显示在anchor上方
     */
    public void showAtAnchor(View anchor, View parent) {
        // The window size comes from the measurement made in populate; called before populate, the
        // window would be 0 by 0.
        popupWindow = new PopupWindow(this, getMeasuredWidth(), getMeasuredHeight());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        // Example: an anchor at x=100 that is 200 wide, with a pop 80 wide, gives x = 100 + 100 -
        // 40 = 160, so the two centers line up. y is the anchor's top minus one row height, which
        // places the pop directly above the anchor.
        int x = anchorLocation[0] + anchor.getWidth() / 2 - getMeasuredWidth() / 2;
        int y = anchorLocation[1] - itemHeight;
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * 给View增加item
     *
     * @param titles 所有item的标题
     */
    public void populate(String[] titles) {
        // itemContainer样式
        setBackgroundResource(R.drawable.newspage_pop_add_face);
        // The fixed height itemHeight becomes an EXACTLY spec in measureView, while the
        // WRAP_CONTENT width is measured unconstrained to the sum of the items.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight));
        setPadding(FormatUtils.dpToPx(5), 0, FormatUtils.dpToPx(5), 0);
        setGravity(Gravity.CENTER_HORIZONTAL);

        for (int i = 0; i < titles.length; i++) {
            final TextView textView = new TextView(getContext());
            final int index = i;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            textView.setPadding(FormatUtils.dpToPx(5), FormatUtils.dpToPx(8), FormatUtils.dpToPx(5), FormatUtils.dpToPx(12));
            textView.setText(titles[i]);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setClickListener must have been called before an item is clicked. The window
                    // is dismissed only if showAtAnchor has created it.
                    clickListener.onItemClick(textView, index);
                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
            });
            addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // Dividers go only between items, so n titles give n-1 dividers. The -1 height is
            // MATCH_PARENT, shortened by the top and bottom margins.
            if (i != titles.length - 1) {
                View divideLine = new View(getContext());
                divideLine.setBackgroundResource(R.color.white);
                LinearLayout.LayoutParams divideLineParams = new LinearLayout.LayoutParams(FormatUtils.dpToPx(0.5F), -1);
                divideLineParams.topMargin = FormatUtils.dpToPx(5);
                divideLineParams.bottomMargin = FormatUtils.dpToPx(10);
                addView(divideLine, divideLineParams);
            }

        }
        // Measuring here fills getMeasuredWidth and getMeasuredHeight before the view is attached,
        // which showAtAnchor depends on.
        measureView(this);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int index);
    }
}
