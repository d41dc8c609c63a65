/*
 * Centred list dialog that builds one clickable text row per item from a
 * ListDialogBuilder.ListItems, with thin separators between rows and an optional check mark on the
 * selected row. Each row's view id is its index, so onClick maps a clicked view back to its item
 * and reports it to the tracker. Every click closes the dialog, and a click on the title cancels
 * it instead of selecting.
 */
package com.zaltatro.dalvatec.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvatec.utils.FormatUtils;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.dialog.builder.ListDialogBuilder;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;

public class SelectorDialog extends BaseDialog {
    private final LinearLayout container;
    private final ListDialogBuilder.ListItems selector;
    private final int selectedIndex;

    public SelectorDialog(Context context, EventTracker eventTracker, ListDialogBuilder.ListItems selector, int selectedIndex) {
        super(context, R.style.AppDialogTheme);
        this.selector = selector;
        Window window = getWindow();
        if (window != null) {
            // Gravity is set before the content view is attached.
            window.getAttributes().gravity = Gravity.CENTER;
        }
        this.setContentView(View.inflate(context, R.layout.dialog_common_selector,null),createLayoutParams());
        container = (LinearLayout) findViewById(R.id.dialog_content);
        this.selectedIndex = selectedIndex;
        // Rows are built in the constructor, so the item list is read once and later changes to it
        // are not shown.
        addItems();
        this.setTracker(eventTracker);
    }

    private void addItems() {
        final int count = selector.getCount();
        int itemId = selector.getItemId();
        for (int i = 0; i < count; i++) {
            String item = selector.getItem(i);
            TextView text = new TextView(getContext());
            text.setOnClickListener(this);
            text.setText(item);
            text.setTextColor(getContext().getResources().getColorStateList(R.color.selector_text_dialog));
            // The index becomes the view id, which onClick reads to look up the item.
            text.setId(i);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            // Only when a check-mark resource is given (itemId > 0) does the row at selectedIndex
            // get it on the right. The left padding equals the mark's width plus 10 dp, matching
            // the right side, so the centred text does not shift.
            if (itemId > 0 && selectedIndex == i) {

                text.setCompoundDrawablesWithIntrinsicBounds(0, 0, itemId, 0);
                Drawable checkMark = text.getCompoundDrawables()[2];
                int padding = FormatUtils.dpToPx(10);
                text.setPadding(checkMark.getIntrinsicWidth() + padding, 0, padding, 0);
            }
            container.addView(text,ViewGroup.LayoutParams.MATCH_PARENT,FormatUtils.dpToPx(50));
            View line = new View(getContext());
            line.setBackgroundResource(R.color.line);
            // Separators go only between rows, e.g. 3 items give item, line, item, line, item,
            // which is 5 children.
            if (i < count - 1) {
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FormatUtils.dpToPx(0.5F));
                container.addView(line, layoutParams);
            }
        }
    }

    /**
     * Empty because a selection is reported from onClick, not through confirm.
     */
    @Override
    protected void onConfirm() {
    }

    @Override
    public void onClick(View v) {
        // A title click cancels, any other click reports the item at the clicked view's id, and
        // both paths then dismiss.
        if (v == titleView) {
            cancel();
        } else {
            if(tracker!=null){
                int id = v.getId();
                tracker.onItemSelected(selector.getItem(id),id);
            }
        }
        dismiss();
    }

}
