/*
 * Links FriendsFragment's to_search view to its toSearch method through a debouncing click
 * listener, keeping the target and view so unbind can detach them. Unbind clears both references;
 * a second call throws IllegalStateException.
 */
package com.zaltatro.dalvatec.friend;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;

public class FriendsFragment_ViewBinding implements Unbinder {

    private FriendsFragment target;
    private View toSearchView;

    public FriendsFragment_ViewBinding(final FriendsFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if to_search is absent from the layout; the text names the
        // method for that error.
        view = Utils.findRequiredView(source, R.id.to_search, "method 'toSearch'");
        toSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toSearch();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means unbind already ran, so repeating it fails instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        toSearchView.setOnClickListener(null);
        toSearchView = null;
    }
}
