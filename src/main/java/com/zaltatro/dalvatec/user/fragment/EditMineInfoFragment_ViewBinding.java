/*
 * Connects the views of an inflated layout to an EditMineInfoFragment. The constructor looks up
 * each required view by id under source, stores it in the fragment's fields, and attaches
 * debounced click listeners that call the fragment's handler methods. The private view fields keep
 * a reference to every clicked view so that unbind can later detach its listener. The constructor
 * must run against the inflated root before the fragment reads its view fields. Unbind may run
 * once afterwards, and it leaves the fragment's bound fields null.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;

public class EditMineInfoFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value marks the binding as already cleared.
   */
  private EditMineInfoFragment target;

  /**
   * Each view field below is kept only so unbind can remove the click listener attached in the
   * constructor; none is read anywhere else.
   */
  private View viewImg;

  private View viewBack;

  private View viewFromRl;

  private View viewBirthRl;

  private View viewLocationRl;

  private View viewWeightRl;

  private View viewDescribeRl;

  private View viewJobRl;

  private View viewSave;

  private View viewLengthRl;

  private View viewNicknameRl;

  public EditMineInfoFragment_ViewBinding(final EditMineInfoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view is not a TextView,
    // and the quoted text names the member in that error, so a layout change fails here rather
    // than later as a null field.
    target.mNickNameTv = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNickNameTv'", TextView.class);
    // The img view is both a field and a click target, so it is looked up once as a plain View,
    // cast for the field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.img, "field 'mImgIv' and method 'changeHeadImage'");
    target.mImgIv = Utils.castView(view, R.id.img, "field 'mImgIv'", SimpleDraweeView.class);
    viewImg = view;
    // The debouncing listener passes a click to doClick only outside the brief window after
    // another such click, so a double tap does not call changeHeadImage twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeHeadImage();
      }
    });
    target.mLocationTv = Utils.findRequiredViewAsType(source, R.id.location, "field 'mLocationTv'", TextView.class);
    target.mGenderTv = Utils.findRequiredViewAsType(source, R.id.gender, "field 'mGenderTv'", TextView.class);
    target.mFromTv = Utils.findRequiredViewAsType(source, R.id.from, "field 'mFromTv'", TextView.class);
    target.mBirthTv = Utils.findRequiredViewAsType(source, R.id.birth, "field 'mBirthTv'", TextView.class);
    target.mWeightTv = Utils.findRequiredViewAsType(source, R.id.weight, "field 'mWeightTv'", TextView.class);
    target.mLengthTv = Utils.findRequiredViewAsType(source, R.id.length, "field 'mLengthTv'", TextView.class);
    target.mDescribeTv = Utils.findRequiredViewAsType(source, R.id.describe, "field 'mDescribeTv'", TextView.class);
    target.mJobTv = Utils.findRequiredViewAsType(source, R.id.job, "field 'mJobTv'", TextView.class);
    target.mTagList = Utils.findRequiredViewAsType(source, R.id.tag_list, "field 'mTagList'", LinearLayout.class);
    target.mSingleTagList = Utils.findRequiredViewAsType(source, R.id.single_tag_list, "field 'mSingleTagList'", LinearLayout.class);
    target.mPhotoList = Utils.findRequiredViewAsType(source, R.id.photo_list, "field 'mPhotoList'", RecyclerView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "method 'saveInfo'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveInfo();
      }
    });
    // from_rl and location_rl both route to selectUserArea and pass the clicked view, which is the
    // only way the handler can tell the two rows apart; length_rl and weight_rl do the same with
    // toEnterValue.
    view = Utils.findRequiredView(source, R.id.from_rl, "method 'selectUserArea'");
    viewFromRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectUserArea(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.location_rl, "method 'selectUserArea'");
    viewLocationRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectUserArea(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.job_rl, "method 'toChooseJob'");
    viewJobRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toChooseJob();
      }
    });
    view = Utils.findRequiredView(source, R.id.describe_rl, "method 'enterDescribe'");
    viewDescribeRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.enterDescribe();
      }
    });
    view = Utils.findRequiredView(source, R.id.nickname_rl, "method 'enterNickName'");
    viewNicknameRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.enterNickName(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.length_rl, "method 'toEnterValue'");
    viewLengthRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toEnterValue(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.weight_rl, "method 'toEnterValue'");
    viewWeightRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toEnterValue(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.birth_rl, "method 'selectUserBirthday'");
    viewBirthRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectUserBirthday();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading the target into a local and nulling the field first makes a second unbind call hit
    // the IllegalStateException instead of running twice.
    EditMineInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields stops it from keeping the old view hierarchy alive once its
    // views are gone.
    target.mNickNameTv = null;
    target.mImgIv = null;
    target.mLocationTv = null;
    target.mGenderTv = null;
    target.mFromTv = null;
    target.mBirthTv = null;
    target.mWeightTv = null;
    target.mLengthTv = null;
    target.mDescribeTv = null;
    target.mJobTv = null;
    target.mTagList = null;
    target.mSingleTagList = null;
    target.mPhotoList = null;
    target.mTitle = null;

    // Listeners are removed because each anonymous listener captures the fragment, so a view that
    // outlives this binding would otherwise still call into it.
    viewImg.setOnClickListener(null);
    viewImg = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewFromRl.setOnClickListener(null);
    viewFromRl = null;
    viewLocationRl.setOnClickListener(null);
    viewLocationRl = null;
    viewJobRl.setOnClickListener(null);
    viewJobRl = null;
    viewDescribeRl.setOnClickListener(null);
    viewDescribeRl = null;
    viewNicknameRl.setOnClickListener(null);
    viewNicknameRl = null;
    viewLengthRl.setOnClickListener(null);
    viewLengthRl = null;
    viewWeightRl.setOnClickListener(null);
    viewWeightRl = null;
    viewBirthRl.setOnClickListener(null);
    viewBirthRl = null;
  }
}
