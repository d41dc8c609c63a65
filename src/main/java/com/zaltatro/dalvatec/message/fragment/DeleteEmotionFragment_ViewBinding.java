/*
 * Connects the fragment's done and back views to delete() and back() through debouncing click
 * listeners, keeping the views so that unbind() can clear the listeners and drop every reference.
 */
package com.zaltatro.dalvatec.message.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;

public class DeleteEmotionFragment_ViewBinding implements Unbinder {
  private DeleteEmotionFragment target;

  private View doneView;

  private View backView;

  public DeleteEmotionFragment_ViewBinding(final DeleteEmotionFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted method name if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.done, "method 'delete'");
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    DeleteEmotionFragment target = this.target;
    // A second unbind() call throws, because the first one nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    doneView.setOnClickListener(null);
    doneView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
