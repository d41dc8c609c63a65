/*
 * Links FriendsSearchFragment's cancel view to its cancel method through a debouncing click
 * listener, holding the target and view until unbind. Unbind detaches the listener and clears
 * both; a second call throws IllegalStateException.
 */
package com.zaltatro.dalvatec.friend;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;

public class FriendsSearchFragment_ViewBinding implements Unbinder {

    private FriendsSearchFragment target;
    private View cancelView;

    public FriendsSearchFragment_ViewBinding(final FriendsSearchFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout has no cancel view; the text names the method in
        // that error.
        view = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means bindings were already cleared, so repeat calls fail.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
