/*
 * Connects FansFragment's layout views to its fields and click methods, using the standard
 * ButterKnife binding pattern. The constructor looks up fan_list, photo_pager, to_chat and title
 * into the target's fields, and wires to_chat, back, to_home and more to toChat, back, toHome and
 * showVisitorDialog. unbind clears those fields and listeners, and may be called only once.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;

public class FansFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private FansFragment target;

  /**
   * The clickable views are kept here so that unbind can detach their listeners later.
   */
  private View toChatView;

  private View backView;

  private View toHomeView;

  private View moreView;

  public FansFragment_ViewBinding(final FansFragment target, View source) {
    this.target = target;

    View view;
    // The required-view lookups throw if the layout lacks the id; the description string names the
    // field in that error message.
    target.mFanList = Utils.findRequiredViewAsType(source, R.id.fan_list, "field 'mFanList'", RecyclerView.class);
    target.mPhotoPager = Utils.findRequiredViewAsType(source, R.id.photo_pager, "field 'mPhotoPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.to_chat, "field 'mToChatTv' and method 'toChat'");
    target.mToChatTv = Utils.castView(view, R.id.to_chat, "field 'mToChatTv'", TextView.class);
    toChatView = view;
    // A debouncing listener, so a burst of rapid taps results in one toChat call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toChat();
      }
    });
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.to_home, "method 'toHome'");
    toHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.more, "method 'showVisitorDialog'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showVisitorDialog();
      }
    });
  }

  @Override
  public void unbind() {
    FansFragment target = this.target;
    // A second call fails here, before anything is cleared a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFanList = null;
    target.mPhotoPager = null;
    target.mToChatTv = null;
    target.mTitleTv = null;

    // Removing the listeners stops these views from keeping the fragment reachable through their
    // click handlers.
    toChatView.setOnClickListener(null);
    toChatView = null;
    backView.setOnClickListener(null);
    backView = null;
    toHomeView.setOnClickListener(null);
    toHomeView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
