/*
 * Connects the views of the profile editing layout to an EditProfileFragment. The constructor
 * finds each required view by id under source, fills the fragment's view fields, and wires
 * debounced click listeners to its selection handlers. The private view fields keep each clicked
 * view so that unbind can detach its listener. Unbind clears the fragment's fields and throws if
 * it is called a second time.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;

public class EditProfileFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private EditProfileFragment target;

  private View viewRelativeSex;

  private View viewRelativeArea;

  private View viewRelativeBirthday;

  private View viewUserPhoto;

  private View viewRelativeNickname;

  private View viewRelativeDesc;

  public EditProfileFragment_ViewBinding(final EditProfileFragment target, View source) {
    this.target = target;

    View view;
    target.accountView = Utils.findRequiredViewAsType(source, R.id.user_editor_account, "field 'accountView'", TextView.class);
    target.areaView = Utils.findRequiredViewAsType(source, R.id.user_editor_area, "field 'areaView'", TextView.class);
    target.birthdayView = Utils.findRequiredViewAsType(source, R.id.user_editor_birthday, "field 'birthdayView'", TextView.class);
    target.descView = Utils.findRequiredViewAsType(source, R.id.user_editor_desc, "field 'descView'", TextView.class);
    target.nickNameView = Utils.findRequiredViewAsType(source, R.id.user_editor_nickName, "field 'nickNameView'", TextView.class);
    target.sexView = Utils.findRequiredViewAsType(source, R.id.user_editor_sex, "field 'sexView'", TextView.class);
    // user_photo serves both as the photoView field and as the click target for selectUserPhoto,
    // so one lookup feeds both.
    view = Utils.findRequiredView(source, R.id.user_photo, "field 'photoView' and method 'selectUserPhoto'");
    target.photoView = Utils.castView(view, R.id.user_photo, "field 'photoView'", SimpleDraweeView.class);
    viewUserPhoto = view;
    // Debouncing stops a fast double tap from opening the photo source dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectUserPhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_sex, "method 'selectUserSex'");
    viewRelativeSex = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectUserSex();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_birthday, "method 'selectUserBirthday'");
    viewRelativeBirthday = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectUserBirthday();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_area, "method 'selectUserArea'");
    viewRelativeArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectUserArea();
      }
    });
    // The nickname and description rows share gotoInputFragment and pass the clicked view, whose
    // id decides whether the input page edits the nickname or the description.
    view = Utils.findRequiredView(source, R.id.relative_nickname, "method 'gotoInputFragment'");
    viewRelativeNickname = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoInputFragment(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_desc, "method 'gotoInputFragment'");
    viewRelativeDesc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoInputFragment(v);
      }
    });
  }

  @Override
  public void unbind() {
    EditProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest means a failure partway through still leaves the binding
    // marked as cleared.
    this.target = null;

    // Nulling these fields drops the fragment's references to views from the old layout.
    target.accountView = null;
    target.areaView = null;
    target.birthdayView = null;
    target.descView = null;
    target.nickNameView = null;
    target.sexView = null;
    target.photoView = null;

    // Listeners capture the fragment, so they are removed to keep a view that outlives this
    // binding from calling back into it.
    viewUserPhoto.setOnClickListener(null);
    viewUserPhoto = null;
    viewRelativeSex.setOnClickListener(null);
    viewRelativeSex = null;
    viewRelativeBirthday.setOnClickListener(null);
    viewRelativeBirthday = null;
    viewRelativeArea.setOnClickListener(null);
    viewRelativeArea = null;
    viewRelativeNickname.setOnClickListener(null);
    viewRelativeNickname = null;
    viewRelativeDesc.setOnClickListener(null);
    viewRelativeDesc = null;
  }
}
