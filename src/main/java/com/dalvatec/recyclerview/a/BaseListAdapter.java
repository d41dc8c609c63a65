package com.dalvatec.recyclerview.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.marshalchen.ultimaterecyclerview.e_2;

import java.util.List;

/**
 * Keeps the caller's list by reference, so outside changes to it show in a() and in binding. Only
 * positions of view type 0 are bound.
 */
public abstract class BaseListAdapter<T, VH extends RecyclerView.t> extends e_2 {

    protected final List<T> items;

    public BaseListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int a() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * The items field is final, so the held list reference never changes; both lists are handed to
     * a().
     */
    public void setItems(List<T> newItems) {
        a(newItems, items);
    }

    @Override
    public RecyclerView.t a(View v) {
        return new RecyclerView.t(v) {
        };
    }


    @Override
    public RecyclerView.t b(View v) {
        return new RecyclerView.t(v) {
        };
    }

    @Override
    public int getItemViewType(int pos) {
        // Example with an empty list: position 0 is 1 when c() is true, 2 when only e() is true,
        // else 3. Position 1 is 2 only when both are true. With items, the last position is 2 when
        // e() is true, and position 0 is 1 when c() is true. Positions where d(pos) or e(pos) hold
        // are 4.
        int thatIs;
        if (this.a() == 0) {
            if (pos == 0) {
                if (!this.e() || !this.c()) {
                    if (this.e() || !this.c()) {
                        if (this.e() && !this.c()) {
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
                if (this.e() && this.c()) {
                    thatIs = 2;
                } else if (!this.e() && this.c()) {
                    thatIs = 3;
                } else if (this.e() && !this.c()) {
                    thatIs = 3;
                } else {
                    thatIs = 3;
                }
            } else {
                thatIs = 3;
            }
        } else if (this.a() > 0) {
            if (pos != this.getItemCount() - 1 || !this.e()) {
                if (pos == 0 && this.c()) {
                    thatIs = 1;
                } else if (this.d(pos)) {
                    thatIs = 4;
                } else if (this.e(pos)) {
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
        // When c() is true, adapter position 1 maps to index 0, and position 0 falls to -1 and
        // then to 0.
        int pos = (c() ? -1 : 0) + rawPosition;
        return (pos >= a() || pos < 0) ? 0 : pos;
    }

    public abstract void bindHolder(VH holder, T item, int pos);

    @Override
    public void onBindViewHolder(RecyclerView.t holder, int position) {
        if (getItemViewType(position) == 0) {
            int dataPos = toDataPosition(position);
            T item;
            // Holds k's monitor, so this read cannot overlap other code synchronized on k.
            synchronized (k) {
                item = items.get(dataPos);
            }
            bindHolder((VH) holder, item, dataPos);
        }
    }

}
