/*
 * Adapter over the SearchUser list passed to its constructor; each holder it creates is a
 * SearchUserViewHolder using the item_at_friend row layout.
 */
package com.zaltatro.dalvatec.friend;

import android.view.ViewGroup;

import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.home.entity.SearchUser;

import java.util.List;

public class SearchUserAdapter extends AbstractHolderAdapter<SearchUser>{
    public SearchUserAdapter(List<SearchUser> items) {
        super(items);
    }

    @Override
    protected BaseViewHolder<SearchUser> createHolder(ViewGroup parent) {
        // The parent's context inflates the row, so rows follow the list's theme.
        return new SearchUserViewHolder(parent.getContext(), R.layout.item_at_friend);
    }
}
