/*
 * Binds GuestHeaderViewHolder's annotated fields to views from a source view and routes taps on
 * the photo, video, fans and follow views to its onClick; unbind undoes both. The constructor must
 * run before unbind, and unbind may run only once. Each clickable view is kept in a field of its
 * own so unbind can remove its listener, while user_summary is only assigned and gets no listener.
 */
package com.zaltatro.dalvatec.user.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;

public class GuestHeaderViewHolder_ViewBinding implements Unbinder {
    private GuestHeaderViewHolder target;

    private View viewUserPhoto;
    private View viewUserVideoNum;
    private View viewUserFansNum;
    private View viewUserFollowNum;

    public GuestHeaderViewHolder_ViewBinding(final GuestHeaderViewHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent from source, putting the description
        // string in its message; castView does the same when the view has the wrong type.
        view = Utils.findRequiredView(source, R.id.user_photo, "field 'photoView' and method 'onClick'");
        target.photoView = Utils.castView(view, R.id.user_photo, "field 'photoView'", SimpleDraweeView.class);
        viewUserPhoto = view;
        // DebouncingOnClickListener ignores taps that come before it re-enables itself on the main
        // thread after a handled tap, so rapid double taps reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.user_videoNum, "field 'videoNumView' and method 'onClick'");
        target.videoNumView = Utils.castView(view, R.id.user_videoNum, "field 'videoNumView'", TextView.class);
        viewUserVideoNum = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.user_fansNum, "field 'fansNumView' and method 'onClick'");
        target.fansNumView = Utils.castView(view, R.id.user_fansNum, "field 'fansNumView'", TextView.class);
        viewUserFansNum = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.user_followNum, "field 'followNumView' and method 'onClick'");
        target.followNumView = Utils.castView(view, R.id.user_followNum, "field 'followNumView'", TextView.class);
        viewUserFollowNum = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Not clickable, so no view reference is kept for it and unbind only clears the field.
        target.user_summary = Utils.findRequiredViewAsType(source, R.id.user_summary, "field 'user_summary'", TextView.class);
    }

    @Override
    public void unbind() {
        GuestHeaderViewHolder target = this.target;
        // A second unbind finds target null and throws instead of touching the already nulled
        // views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photoView = null;
        target.videoNumView = null;
        target.fansNumView = null;
        target.followNumView = null;
        target.user_summary = null;

        // Clearing each listener drops the anonymous class's hold on target, so the views no
        // longer keep the holder reachable.
        viewUserPhoto.setOnClickListener(null);
        viewUserPhoto = null;
        viewUserVideoNum.setOnClickListener(null);
        viewUserVideoNum = null;
        viewUserFansNum.setOnClickListener(null);
        viewUserFansNum = null;
        viewUserFollowNum.setOnClickListener(null);
        viewUserFollowNum = null;
    }
}
