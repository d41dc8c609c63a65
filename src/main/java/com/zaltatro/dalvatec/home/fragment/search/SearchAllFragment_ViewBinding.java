/*
 * Connects SearchAllFragment to its inflated layout. The constructor looks up the pager and the
 * tab strip by id and assigns them to the fragment's fields, and it sends clicks on the clear and
 * cancel buttons through a debouncing listener to the fragment's onClick. unbind undoes this by
 * nulling those fields and detaching both listeners, and it may run only once per binding.
 */
package com.zaltatro.dalvatec.home.fragment.search;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.view.ItemTitle;

public class SearchAllFragment_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, and a null target means the binding has already been cleared.
     */
    private SearchAllFragment target;

    /**
     * Held only so that unbind can remove the click listeners installed on these views.
     */
    private View clearButton;
    private View cancelButton;

    public SearchAllFragment_ViewBinding(final SearchAllFragment target, View source) {
        this.target = target;

        target.mPager = Utils.findRequiredViewAsType(source, R.id.search_result_viewpager, "field 'mPager'", ViewPager.class);
        target.searchResultTab = Utils.findRequiredViewAsType(source, R.id.search_result_tab, "field 'searchResultTab'", ItemTitle.class);

        View view;
        view = Utils.findRequiredView(source, R.id.search_clear, "method 'onClick'");
        clearButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.search_cancel, "method 'onClick'");
        cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // Works on a local copy and clears the field first, so a second call finds null and
        // throws.
        SearchAllFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mPager = null;
        target.searchResultTab = null;

        clearButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        clearButton = cancelButton = null;

    }
}
