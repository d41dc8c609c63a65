/*
 * Wires five required views from the source view to debounced click handlers on the target
 * fragment. The three delete buttons all call deleteClick with the clicked view, while the submit
 * and send-code buttons call their own no-argument methods. Each view is kept in a field so that
 * unbind can detach its listener and drop the reference. Calls must follow the order construct,
 * then unbind once: a second unbind throws.
 */
package com.zaltatro.dalvatec.login.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;

public class ForgetFragment_ViewBinding implements Unbinder {
  private ForgetFragment target;

  private View passwordDeleteView;

  private View phoneDeleteView;

  private View codeDeleteView;

  private View submitView;

  private View sendCodeView;

  public ForgetFragment_ViewBinding(final ForgetFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent from the layout, and the text passed in names the
    // method used in that failure message.
    view = Utils.findRequiredView(source, R.id.register_passwordDelete, "method 'deleteClick'");
    passwordDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on so the one deleteClick method can tell which of the three
        // delete buttons fired.
        target.deleteClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_phoneDelete, "method 'deleteClick'");
    phoneDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_codeDelete, "method 'deleteClick'");
    codeDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_submit, "method 'submit'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_sendCode, "method 'sendCode'");
    sendCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendCode();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target marks bindings as already cleared, so a repeated unbind throws rather than
    // touching views that were released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    passwordDeleteView.setOnClickListener(null);
    passwordDeleteView = null;
    phoneDeleteView.setOnClickListener(null);
    phoneDeleteView = null;
    codeDeleteView.setOnClickListener(null);
    codeDeleteView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    sendCodeView.setOnClickListener(null);
    sendCodeView = null;
  }
}
