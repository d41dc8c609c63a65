/*
 * Connects BindAndUnbindPhoneFragment's fields to views in its layout by id and wires the clear,
 * send-code and submit views to the fragment's deleteClick, sendCode and submit methods. The
 * constructor does every lookup at once and fails fast when a required view is absent or of the
 * wrong type. unbind reverses this: it nulls each fragment field, detaches each click listener and
 * can run only once per binding.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.view.TitleBarView;

public class BindAndUnbindPhoneFragment_ViewBinding implements Unbinder {
  private BindAndUnbindPhoneFragment target;

  /**
   * Each of these keeps one clickable view so unbind can remove its listener after the fragment
   * fields are cleared.
   */
  private View view2131624487;

  private View view2131624484;

  private View view2131624490;

  private View view2131624489;

  private View view2131624492;

  public BindAndUnbindPhoneFragment_ViewBinding(final BindAndUnbindPhoneFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException if the id is missing or the view has
    // another type; the description string names the field in that message.
    target.phoneView = Utils.findRequiredViewAsType(source, R.id.register_phone, "field 'phoneView'", EditText.class);
    target.passwordView = Utils.findRequiredViewAsType(source, R.id.register_password, "field 'passwordView'", EditText.class);
    target.captchaView = Utils.findRequiredViewAsType(source, R.id.register_code, "field 'captchaView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_phoneDelete, "field 'mPhoneDelete' and method 'deleteClick'");
    target.mPhoneDelete = view;
    view2131624487 = view;
    // DebouncingOnClickListener drops further clicks until the main thread resets it, so a quick
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so deleteClick can tell the three clear buttons apart by
        // id.
        target.deleteClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_passwordDelete, "field 'mPasswordDelete' and method 'deleteClick'");
    target.mPasswordDelete = view;
    view2131624484 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_codeDelete, "field 'mCodeDelete' and method 'deleteClick'");
    target.mCodeDelete = view;
    view2131624490 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_sendCode, "field 'sendCodeView' and method 'sendCode'");
    // castView checks that the view already found is a TextView, since the same view also carries
    // the click handler.
    target.sendCodeView = Utils.castView(view, R.id.register_sendCode, "field 'sendCodeView'", TextView.class);
    view2131624489 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_submit, "field 'submitView' and method 'submit'");
    target.submitView = Utils.castView(view, R.id.register_submit, "field 'submitView'", TextView.class);
    view2131624492 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    target.mTitleBarView = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBarView'", TitleBarView.class);
    target.mPasswordLayout = Utils.findRequiredView(source, R.id.password_layout, "field 'mPasswordLayout'");
    target.mLine = Utils.findRequiredView(source, R.id.line, "field 'mLine'");
  }

  @Override
  public void unbind() {
    BindAndUnbindPhoneFragment target = this.target;
    // A second unbind fails here because the first call set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneView = null;
    target.passwordView = null;
    target.captchaView = null;
    target.mPhoneDelete = null;
    target.mPasswordDelete = null;
    target.mCodeDelete = null;
    target.sendCodeView = null;
    target.submitView = null;
    target.mTitleBarView = null;
    target.mPasswordLayout = null;
    target.mLine = null;

    // Removing the listeners stops the views from holding the fragment through them.
    view2131624487.setOnClickListener(null);
    view2131624487 = null;
    view2131624484.setOnClickListener(null);
    view2131624484 = null;
    view2131624490.setOnClickListener(null);
    view2131624490 = null;
    view2131624489.setOnClickListener(null);
    view2131624489 = null;
    view2131624492.setOnClickListener(null);
    view2131624492 = null;
  }
}
