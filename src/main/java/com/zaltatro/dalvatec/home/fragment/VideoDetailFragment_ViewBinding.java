/*
 * Binds the fragment's views and click handlers to their layout ids, and releases them in unbind.
 * The constructor looks up each required view in source, stores it in the fragment's fields, and
 * keeps its own reference to each clickable view so that unbind can remove the listeners. unbind
 * may run only once per binding, because it clears target and a second call throws.
 */
package com.zaltatro.dalvatec.home.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;

public class VideoDetailFragment_ViewBinding implements Unbinder {
  private VideoDetailFragment target;

  private View attentionView;
  private View titlebarLeftView;
  private View commentSendView;
  private View userPhotoView;

  public VideoDetailFragment_ViewBinding(final VideoDetailFragment target, View source) {
    this.target = target;

    View view;
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'mPhotoView'", SimpleDraweeView.class);
    target.mBackgroundView = Utils.findRequiredViewAsType(source, R.id.user_video_background, "field 'mBackgroundView'", SimpleDraweeView.class);
    target.mNickNameView = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mNickNameView'", TextView.class);
    // One lookup serves both the mAttentionView field and the attention click handler.
    view = Utils.findRequiredView(source, R.id.video_attention, "field 'mAttentionView' and method 'attention'");
    target.mAttentionView = Utils.castView(view, R.id.video_attention, "field 'mAttentionView'", TextView.class);
    attentionView = view;
    // ButterKnife's debouncing listener drops clicks that come right after another click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is cast to TextView to match the attention(TextView) parameter.
        target.attention(Utils.castParam(v, "doClick", 0, "attention", 0, TextView.class));
      }
    });
    target.mCommentTextView = Utils.findRequiredViewAsType(source, R.id.video_comment_text, "field 'mCommentTextView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.titlebar_left, "method 'back'");
    titlebarLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_comment_send, "method 'commentClick'");
    commentSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.commentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_user_photo, "method 'userPhotoClick'");
    userPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.userPhotoClick();
      }
    });
  }

  @Override
  public void unbind() {
    VideoDetailFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and listeners stops the fragment and the views from holding references
    // to each other after unbinding.
    target.mPhotoView = null;
    target.mBackgroundView = null;
    target.mNickNameView = null;
    target.mAttentionView = null;
    target.mCommentTextView = null;

    attentionView.setOnClickListener(null);
    attentionView = null;
    titlebarLeftView.setOnClickListener(null);
    titlebarLeftView = null;
    commentSendView.setOnClickListener(null);
    commentSendView = null;
    userPhotoView.setOnClickListener(null);
    userPhotoView = null;
  }
}
