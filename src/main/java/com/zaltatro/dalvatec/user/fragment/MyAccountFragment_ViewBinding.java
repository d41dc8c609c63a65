/*
 * Connects MyAccountFragment's four view fields to views found by id in the inflated layout; each
 * lookup fails if its view is missing or has the wrong type. unbind clears those fields and drops
 * the fragment reference.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.user.widget.MyAccountItemView;
import com.zaltatro.dalvatec.view.TitleBarView;

public class MyAccountFragment_ViewBinding implements Unbinder {
  private MyAccountFragment target;

  public MyAccountFragment_ViewBinding(MyAccountFragment target, View source) {
    this.target = target;

    target.mAccountView = Utils.findRequiredViewAsType(source, R.id.account_view, "field 'mAccountView'", LinearLayout.class);
    target.mTitleBarView = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBarView'", TitleBarView.class);
    target.mMainAccount = Utils.findRequiredViewAsType(source, R.id.main_account, "field 'mMainAccount'", MyAccountItemView.class);
    target.mThirdAccountLayout = Utils.findRequiredViewAsType(source, R.id.third_account_layout, "field 'mThirdAccountLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MyAccountFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAccountView = null;
    target.mTitleBarView = null;
    target.mMainAccount = null;
    target.mThirdAccountLayout = null;
  }
}
