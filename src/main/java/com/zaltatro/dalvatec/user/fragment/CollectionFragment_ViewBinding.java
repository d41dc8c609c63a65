/*
 * Connects CollectionFragment's views and click handlers for ButterKnife. The constructor looks up
 * each required view in source, stores it in the target's fields, and attaches a debouncing click
 * listener that calls the matching fragment method. unbind reverses this: it clears the target's
 * fields, detaches every listener and drops its own view references. Because target is nulled on
 * the first unbind, a second call throws instead of running again.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;

public class CollectionFragment_ViewBinding implements Unbinder {
  private CollectionFragment target;

  /**
   * The views that carry listeners are kept here so unbind can detach them after the target's
   * fields are cleared.
   */
  private View selectDeleteView;

  private View cancelDeleteView;

  private View deleteAllView;

  private View selectAllView;

  public CollectionFragment_ViewBinding(final CollectionFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description if the layout lacks the id, so a missing view
    // is reported by field and method name.
    view = Utils.findRequiredView(source, R.id.select_delete, "field 'mSelectDeleteBtn' and method 'selectDelete'");
    target.mSelectDeleteBtn = view;
    selectDeleteView = view;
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
    target.mCollectionBottom = Utils.findRequiredView(source, R.id.collection_bottom, "field 'mCollectionBottom'");
    view = Utils.findRequiredView(source, R.id.delete_all, "field 'mDeleteAll' and method 'deleteAll'");
    // castView checks that delete_all really is a TextView before it is assigned to mDeleteAll.
    target.mDeleteAll = Utils.castView(view, R.id.delete_all, "field 'mDeleteAll'", TextView.class);
    deleteAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteAll();
      }
    });
    // select_all has only a click handler and no field in the fragment.
    view = Utils.findRequiredView(source, R.id.select_all, "method 'selectAll'");
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectAll();
      }
    });
  }

  @Override
  public void unbind() {
    CollectionFragment target = this.target;
    // Clearing target on the first call is what makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelectDeleteBtn = null;
    target.mCancelDelete = null;
    target.mCollectionBottom = null;
    target.mDeleteAll = null;

    selectDeleteView.setOnClickListener(null);
    selectDeleteView = null;
    cancelDeleteView.setOnClickListener(null);
    cancelDeleteView = null;
    deleteAllView.setOnClickListener(null);
    deleteAllView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
  }
}
