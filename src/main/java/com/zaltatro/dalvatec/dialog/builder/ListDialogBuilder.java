/*
 * Builds a SelectorDialog from either an explicit ListItems adapter or a string array, with an
 * index passed through for the checked item.
 */
package com.zaltatro.dalvatec.dialog.builder;

import android.app.Dialog;
import android.content.Context;

import com.zaltatro.dalvatec.dialog.SelectorDialog;

public class ListDialogBuilder extends BaseBuilder<ListDialogBuilder> {

    /**
     * Base adapter whose defaults report no items; create() overrides getCount and getItem around
     * an array and leaves getItemId at 0.
     */
    public static class ListItems {
        public int getCount() {
            return 0;
        }

        public String getItem(int index) {
            return null;
        }

        public int getItemId() {
            return 0;
        }
    }

    private ListItems adapter;

    private int itemsRes;
    private String[] items;
    /**
     * Stays -1 unless setCheckedItem is called, and is handed unchanged to SelectorDialog.
     */
    private int checkedItem = -1;

    public ListDialogBuilder setAdapter(ListItems adapter) {
        this.adapter = adapter;
        return this;
    }

    public ListDialogBuilder setItems(String[] items) {
        this.items = items;
        return this;
    }

    public ListDialogBuilder setCheckedItem(int checkedItem) {
        this.checkedItem = checkedItem;
        return this;
    }

    public Dialog create(Context context) {
        // An explicit adapter wins over items; otherwise one is wrapped around items, or around
        // the string-array resource itemsRes when it is non-zero.
        if (adapter == null) {
            if (itemsRes != 0 || items != null) {
                // The local copy is final so the anonymous adapter can capture it.
                final String[] items = itemsRes == 0 ? this.items : context.getResources().getStringArray(itemsRes);
                // Assigning the field means a later create() call reuses this adapter even if
                // setItems was called again in between.
                adapter = new ListItems() {
                    @Override
                    public int getCount() {
                        return items.length;
                    }

                    @Override
                    public String getItem(int position) {
                        return items[position];
                    }
                };
            }
            // With neither an adapter nor items, create() fails instead of building an empty
            // dialog.
            if (adapter == null) {
                throw new IllegalArgumentException("builder adapter null");
            }
        }
        SelectorDialog dialog = new SelectorDialog(context, tracker, this.adapter, checkedItem);
        dialog.applyCancelable(cancelable);
        if (title != null) {
            dialog.setHeadline(title);
        }
        return dialog;
    }
}
