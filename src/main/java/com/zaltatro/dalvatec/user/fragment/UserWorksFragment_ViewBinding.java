/*
 * Connects UserWorksFragment's annotated fields and click handlers to views in its layout, and
 * undoes that on unbind. The constructor finds each view in source by id, stores it in the
 * target's field, and attaches debouncing click listeners that call selectDelete, cancleDelete,
 * back and toRecord. unbind clears the fields and removes the listeners.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;

public class UserWorksFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws.
   */
  private UserWorksFragment target;

  /**
   * The clickable views are kept here so unbind can remove their listeners.
   */
  private View selectDeleteView;

  private View cancelDeleteView;

  private View backView;

  private View recordView;

  @UiThread
  public UserWorksFragment_ViewBinding(final UserWorksFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error raised when the view is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.select_delete, "field 'mSelectDeleteBtn' and method 'selectDelete'");
    target.mSelectDeleteBtn = Utils.castView(view, R.id.select_delete, "field 'mSelectDeleteBtn'", TextView.class);
    selectDeleteView = view;
    // The debouncing listener drops a click that arrives right after another one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_delete, "field 'mCancelDelete' and method 'cancleDelete'");
    target.mCancelDelete = view;
    cancelDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancleDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "field 'mBack' and method 'back'");
    target.mBack = view;
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTv'", TextView.class);
    target.mHint = Utils.findRequiredView(source, R.id.hint, "field 'mHint'");
    // iv_record has only a click handler and no field; the view is kept only in recordView.
    view = Utils.findRequiredView(source, R.id.iv_record, "method 'toRecord'");
    recordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toRecord();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserWorksFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelectDeleteBtn = null;
    target.mCancelDelete = null;
    target.mBack = null;
    target.mTitleTv = null;
    target.mHint = null;

    selectDeleteView.setOnClickListener(null);
    selectDeleteView = null;
    cancelDeleteView.setOnClickListener(null);
    cancelDeleteView = null;
    backView.setOnClickListener(null);
    backView = null;
    recordView.setOnClickListener(null);
    recordView = null;
  }
}
