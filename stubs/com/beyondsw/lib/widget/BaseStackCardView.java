// Stand-in (small working replacement) for the stack card view (com.beyondsw.lib.widget), which no registry serves: cards of an adapter stacked, the first on top.
package com.beyondsw.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to MAX_VISIBLE cards of its adapter stacked, position 0 on top; each card lower down is
 * drawn a little smaller. Card views are kept in holders and reused when the data changes.
 */
public class BaseStackCardView extends FrameLayout {

    private static final int MAX_VISIBLE = 3;

    /**
     * Makes and binds the cards. onCreateView fills a holder (reusing its view when it has one),
     * onBindView puts the data of a position on its card.
     */
    public abstract static class Adapter<T> {
        private BaseStackCardView view;

        public abstract void onCreateView(int position, android.view.ViewGroup parent, ViewHolder<T> holder);

        public abstract void onBindView(int position, View cardView, T data);

        public abstract int getCount();

        public void notifyDataSetChanged() {
            if (view != null) {
                view.refresh();
            }
        }
    }

    public static class ViewHolder<T> {
        private View view;
        private T data;

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public void setData(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    private Adapter adapter;
    private final List<ViewHolder> holders = new ArrayList<>();

    public BaseStackCardView(Context context) {
        super(context);
    }

    public BaseStackCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.view = this;
        refresh();
    }

    @SuppressWarnings("unchecked")
    void refresh() {
        removeAllViews();
        int count = Math.min(MAX_VISIBLE, adapter.getCount());
        while (holders.size() < count) {
            holders.add(new ViewHolder());
        }
        // Added bottom card first, so position 0 ends on top.
        for (int position = count - 1; position >= 0; position--) {
            ViewHolder holder = holders.get(position);
            adapter.onCreateView(position, this, holder);
            View card = holder.getView();
            adapter.onBindView(position, card, holder.getData());
            float scale = 1f - 0.05f * position;
            card.setScaleX(scale);
            card.setScaleY(scale);
            addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
