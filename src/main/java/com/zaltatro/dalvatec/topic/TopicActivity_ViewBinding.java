/*
 * Wires TopicActivity to its layout. It assigns the tag layout and the history container and sets
 * debounced clicks on the clear-history and search buttons. unbind detaches both listeners and
 * clears the fields, and it throws if called twice.
 */
package com.zaltatro.dalvatec.topic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class TopicActivity_ViewBinding implements Unbinder {
  private TopicActivity target;

  private View clearHistoryView;

  private View toSearchView;

  public TopicActivity_ViewBinding(final TopicActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if its id is absent or has the wrong type, so the layout must
    // provide all four views.
    target.mTagHistroy = Utils.findRequiredViewAsType(source, R.id.tag_history, "field 'mTagHistroy'", TagFlowLayout.class);
    target.Histroyll = Utils.findRequiredView(source, R.id.history_ll, "field 'Histroyll'");
    view = Utils.findRequiredView(source, R.id.clear_history, "method 'clearHistory'");
    clearHistoryView = view;
    // The debounced listener ignores repeated clicks that arrive in quick succession, so
    // clearHistory runs once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearHistory();
      }
    });
    view = Utils.findRequiredView(source, R.id.to_search, "method 'toSearchPage'");
    toSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toSearchPage();
      }
    });
  }

  @Override
  public void unbind() {
    TopicActivity target = this.target;
    // Guards against a second unbind once the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTagHistroy = null;
    target.Histroyll = null;

    // Listeners are removed before the references are dropped, so the buttons no longer call into
    // the activity.
    clearHistoryView.setOnClickListener(null);
    clearHistoryView = null;
    toSearchView.setOnClickListener(null);
    toSearchView = null;
  }
}
