package com.dalvatec.recyclerview.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.List;

/**
 * Keeps the caller's list by reference, so outside changes to it show in getAdapterItemCount() and in binding. Only
 * positions of view type 0 are bound.
 */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends UltimateViewAdapter {

    protected final List<T> items;

    public BaseListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getAdapterItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * The items field is final, so the held list reference never changes; both lists are handed to
     * insertInternal().
     */
    public void setItems(List<T> newItems) {
        insertInternal(newItems, items);
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View v) {
        return new RecyclerView.ViewHolder(v) {
        };
    }


    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View v) {
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public int getItemViewType(int pos) {
        // Example with an empty list: position 0 is 1 when hasHeaderView() is true, 2 when only enableLoadMore() is true,
        // else 3. Position 1 is 2 only when both are true. With items, the last position is 2 when
        // enableLoadMore() is true, and position 0 is 1 when hasHeaderView() is true. Positions where
        // isOnCustomView(pos) or isOnAdView(pos) hold
        // are 4.
        int thatIs;
        if (this.getAdapterItemCount() == 0) {
            if (pos == 0) {
                if (!this.enableLoadMore() || !this.hasHeaderView()) {
                    if (this.enableLoadMore() || !this.hasHeaderView()) {
                        if (this.enableLoadMore() && !this.hasHeaderView()) {
                            thatIs = 2;
                        } else {
                            thatIs = 3;
                        }
                    } else {
                        thatIs = 1;
                    }
                } else {
                    thatIs = 1;
                }
            } else if (pos == 1) {
                if (this.enableLoadMore() && this.hasHeaderView()) {
                    thatIs = 2;
                } else if (!this.enableLoadMore() && this.hasHeaderView()) {
                    thatIs = 3;
                } else if (this.enableLoadMore() && !this.hasHeaderView()) {
                    thatIs = 3;
                } else {
                    thatIs = 3;
                }
            } else {
                thatIs = 3;
            }
        } else if (this.getAdapterItemCount() > 0) {
            if (pos != this.getItemCount() - 1 || !this.enableLoadMore()) {
                if (pos == 0 && this.hasHeaderView()) {
                    thatIs = 1;
                } else if (this.isOnCustomView(pos)) {
                    thatIs = 4;
                } else if (this.isOnAdView(pos)) {
                    thatIs = 4;
                } else {
                    thatIs = 0;
                }
            } else {
                thatIs = 2;
            }
        } else {
            thatIs = 0;
        }

        return thatIs;
    }

    // Maps an adapter position to a list index, skipping the header; out-of-range positions map to 0.
    private int toDataPosition(int rawPosition) {
        // When hasHeaderView() is true, adapter position 1 maps to index 0, and position 0 falls to -1 and
        // then to 0.
        int pos = (hasHeaderView() ? -1 : 0) + rawPosition;
        return (pos >= getAdapterItemCount() || pos < 0) ? 0 : pos;
    }

    public abstract void bindHolder(VH holder, T item, int pos);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            int dataPos = toDataPosition(position);
            T item;
            // Holds mLock's monitor, so this read cannot overlap other code synchronized on mLock.
            synchronized (mLock) {
                item = items.get(dataPos);
            }
            bindHolder((VH) holder, item, dataPos);
        }
    }

    // No sticky headers: these lists never group their items.
    @Override
    public long generateHeaderId(int position) {
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

}
