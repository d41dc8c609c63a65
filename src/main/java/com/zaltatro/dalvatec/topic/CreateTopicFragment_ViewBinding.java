/*
 * Connects CreateTopicFragment to its layout. The constructor looks up both text fields and the
 * submit button in source and wires a debounced click to submit(). unbind releases all of them and
 * may run only once.
 */
package com.zaltatro.dalvatec.topic;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;

public class CreateTopicFragment_ViewBinding implements Unbinder {
  private CreateTopicFragment target;

  private View submitView;

  public CreateTopicFragment_ViewBinding(final CreateTopicFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing or has the wrong view type, so the layout must
    // contain these views.
    target.mNameEtv = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameEtv'", EditText.class);
    target.mContentEtv = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContentEtv'", EditText.class);
    view = Utils.findRequiredView(source, R.id.submit, "method 'submit'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    CreateTopicFragment target = this.target;
    // A second unbind throws here because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameEtv = null;
    target.mContentEtv = null;

    submitView.setOnClickListener(null);
    submitView = null;
  }
}
