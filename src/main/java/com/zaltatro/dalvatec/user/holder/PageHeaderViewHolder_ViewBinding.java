/*
 * Binds PageHeaderViewHolder's annotated fields to views from a source view and attaches a
 * debouncing click listener to each of seven clickable views, each routed to one handler on the
 * holder; unbind reverses both. Only the three count views share onClick, which tells them apart
 * by view id, while photo, edit, collection and draft each call a handler that takes no view. The
 * collection and draft views get a listener but no holder field, so they are kept only here for
 * unbind to detach.
 */
package com.zaltatro.dalvatec.user.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;

public class PageHeaderViewHolder_ViewBinding implements Unbinder {
    private PageHeaderViewHolder target;

    private View viewUserPhoto;
    private View viewUserVideoNum;
    private View viewUserFansNum;
    private View viewUserFollowNum;
    private View viewUserEdit;
    private View viewUserCollection;
    private View viewUserDraft;

    public PageHeaderViewHolder_ViewBinding(final PageHeaderViewHolder target, View source) {
        this.target = target;

        View view;
        // A missing id makes findRequiredView throw with this description in the message, so the
        // source view must contain every bound id, including user_colection and user_draft.
        view = Utils.findRequiredView(source, R.id.user_photo, "field 'photoView' and method 'handlerUserPhoto'");
        target.photoView = Utils.castView(view, R.id.user_photo, "field 'photoView'", SimpleDraweeView.class);
        viewUserPhoto = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The tapped view is not passed on, because handlerUserPhoto takes no argument.
                target.handlerUserPhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.user_videoNum, "field 'videoNumView' and method 'onClick'");
        target.videoNumView = Utils.castView(view, R.id.user_videoNum, "field 'videoNumView'", TextView.class);
        viewUserVideoNum = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The three count views pass the view itself so onClick can switch on its id.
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
        view = Utils.findRequiredView(source, R.id.user_edit, "field 'editView' and method 'handlerEdit'");
        target.editView = Utils.castView(view, R.id.user_edit, "field 'editView'", TextView.class);
        viewUserEdit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handlerEdit();
            }
        });
        // This id is spelled user_colection here and in the holder's @OnClick, so both must change
        // together.
        view = Utils.findRequiredView(source, R.id.user_colection, "method 'gotoCollect'");
        viewUserCollection = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gotoCollect();
            }
        });
        view = Utils.findRequiredView(source, R.id.user_draft, "method 'gotoDraft'");
        viewUserDraft = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gotoDraft();
            }
        });
    }

    @Override
    public void unbind() {
        PageHeaderViewHolder target = this.target;
        // Calling unbind twice throws here rather than touching views already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photoView = null;
        target.videoNumView = null;
        target.fansNumView = null;
        target.followNumView = null;
        // Only these five fields exist on the holder; the collection and draft views were never
        // assigned to it.
        target.editView = null;

        // Each listener is removed so the views no longer keep the holder reachable through the
        // anonymous classes.
        viewUserPhoto.setOnClickListener(null);
        viewUserPhoto = null;
        viewUserVideoNum.setOnClickListener(null);
        viewUserVideoNum = null;
        viewUserFansNum.setOnClickListener(null);
        viewUserFansNum = null;
        viewUserFollowNum.setOnClickListener(null);
        viewUserFollowNum = null;
        viewUserEdit.setOnClickListener(null);
        viewUserEdit = null;
        viewUserCollection.setOnClickListener(null);
        viewUserCollection = null;
        viewUserDraft.setOnClickListener(null);
        viewUserDraft = null;
    }
}
