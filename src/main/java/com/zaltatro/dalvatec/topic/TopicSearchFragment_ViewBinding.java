/*
 * Binds TopicSearchFragment's views: the constructor looks up the search box into mSearchEdt and
 * wires the cancel view to back() through a debouncing click listener. unbind reverses both and
 * may run once per binding.
 */
package com.zaltatro.dalvatec.topic;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;

public class TopicSearchFragment_ViewBinding implements Unbinder {
  private TopicSearchFragment target;

  private View cancelView;

  public TopicSearchFragment_ViewBinding(final TopicSearchFragment target, View source) {
    this.target = target;

    // A missing view id makes the lookup throw, naming the field or method in the message.
    target.mSearchEdt = Utils.findRequiredViewAsType(source, R.id.search_edt, "field 'mSearchEdt'",
        EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cancel, "method 'back'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw instead of touching views that were
    // already released.
    TopicSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchEdt = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
