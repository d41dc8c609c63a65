/*
 * ButterKnife binding that assigns the ViewPager with id photo_list to UserPhotoPreviewFragment's
 * mUserPhotoListView and clears it again on unbind.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;

public class UserPhotoPreviewFragment_ViewBinding implements Unbinder {
  private UserPhotoPreviewFragment target;

  public UserPhotoPreviewFragment_ViewBinding(UserPhotoPreviewFragment target, View source) {
    this.target = target;

    // Throws if the layout has no photo_list view or it is not a ViewPager.
    target.mUserPhotoListView = Utils.findRequiredViewAsType(source, R.id.photo_list, "field 'mUserPhotoListView'", ViewPager.class);
  }

  @Override
  public void unbind() {
    UserPhotoPreviewFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserPhotoListView = null;
  }
}
