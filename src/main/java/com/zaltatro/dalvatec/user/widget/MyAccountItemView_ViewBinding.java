/*
 * Binds MyAccountItemView's three annotated fields by looking each id up in the source view and
 * assigning the typed result. unbind nulls those fields and drops the target, so a second unbind
 * call throws IllegalStateException instead of passing silently.
 */
package com.zaltatro.dalvatec.user.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;

public class MyAccountItemView_ViewBinding implements Unbinder {
  private MyAccountItemView target;

  public MyAccountItemView_ViewBinding(MyAccountItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails instead of returning null when the id is absent or the view has
    // another type; the string names the field in that error.
    target.mAccountIcon = Utils.findRequiredViewAsType(source, R.id.account_icon, "field 'mAccountIcon'", ImageView.class);
    target.mAccountTypeView = Utils.findRequiredViewAsType(source, R.id.account_type, "field 'mAccountTypeView'", TextView.class);
    target.mBind = Utils.findRequiredViewAsType(source, R.id.bind, "field 'mBind'", TextView.class);
  }

  @Override
  public void unbind() {
    MyAccountItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAccountIcon = null;
    target.mAccountTypeView = null;
    target.mBind = null;
  }
}
