/*
 * Binds ReportFragment's views in ButterKnife style: the constructor looks up the text field and
 * the counter into the fragment's fields, and routes submit-button clicks to submit(). unbind
 * undoes all of this and may be called only once.
 */
package com.zaltatro.dalvatec.home.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;

public class ReportFragment_ViewBinding implements Unbinder {
  private ReportFragment target;

  private View reportSubmitView;

  public ReportFragment_ViewBinding(final ReportFragment target, View source) {
    this.target = target;

    View view;
    // A missing view or a view of the wrong type throws here, and the message names the field.
    target.report_content = Utils.findRequiredViewAsType(source, R.id.report_content, "field 'report_content'", EditText.class);
    target.report_content_len = Utils.findRequiredViewAsType(source, R.id.report_content_len, "field 'report_content_len'", TextView.class);
    view = Utils.findRequiredView(source, R.id.report_submit, "method 'submit'");
    reportSubmitView = view;
    // The debouncing listener ignores a rapid second click, so one tap calls submit() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    ReportFragment target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.report_content = null;
    target.report_content_len = null;

    reportSubmitView.setOnClickListener(null);
    reportSubmitView = null;
  }
}
