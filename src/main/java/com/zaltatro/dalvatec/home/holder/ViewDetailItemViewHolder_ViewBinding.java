/*
 * Connects ViewDetailItemViewHolder to its layout through ButterKnife: the constructor finds each
 * required view under source by id and assigns it to the holder's fields, and unbind clears them.
 * No listeners are attached here, because the holder sets its own in its constructor, so unbind
 * only nulls fields.
 */
package com.zaltatro.dalvatec.home.holder;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;

public class ViewDetailItemViewHolder_ViewBinding implements Unbinder {
  private ViewDetailItemViewHolder target;

  public ViewDetailItemViewHolder_ViewBinding(ViewDetailItemViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from source, so a layout lacking any of these views
    // fails when the holder is built.
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'mPhotoView'", SimpleDraweeView.class);
    target.mLikeView = Utils.findRequiredViewAsType(source, R.id.video_comment_like, "field 'mLikeView'", TextView.class);
    target.mCommentView = Utils.findRequiredViewAsType(source, R.id.video_comment, "field 'mCommentView'", TextView.class);
    target.mCommentTimeView = Utils.findRequiredViewAsType(source, R.id.video_comment_time, "field 'mCommentTimeView'", TextView.class);
    target.mLineView = Utils.findRequiredView(source, R.id.line, "field 'mLineView'");
    target.mNickNameView = Utils.findRequiredViewAsType(source, R.id.video_comment_nickName, "field 'mNickNameView'", TextView.class);
    target.viewStub = Utils.findRequiredViewAsType(source, R.id.newLine, "field 'viewStub'", ViewStub.class);
  }

  @Override
  public void unbind() {
    ViewDetailItemViewHolder target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoView = null;
    target.mLikeView = null;
    target.mCommentView = null;
    target.mCommentTimeView = null;
    target.mLineView = null;
    target.mNickNameView = null;
    target.viewStub = null;
  }
}
