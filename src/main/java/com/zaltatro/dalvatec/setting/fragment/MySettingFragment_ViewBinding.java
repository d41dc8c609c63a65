/*
 * ButterKnife view binding for MySettingFragment: the constructor looks up each required view in
 * source, assigns the two TextView fields and gives seven views a debouncing click listener that
 * forwards to target.onClick. unbind reverses this by nulling the fields, detaching the listeners
 * and dropping its own view references, and may run only once.
 */
package com.zaltatro.dalvatec.setting.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;

public class MySettingFragment_ViewBinding implements Unbinder {
  private MySettingFragment target;

  private View viewSettingLogout;

  private View viewSettingClearCache;

  private View viewSettingFeedback;

  private View viewSettingAboutUs;

  private View viewSettingApps;

  private View viewSettingPermission;

  private View viewSettingSafe;

  /**
   * findRequiredView throws if an id is missing from the layout; the description string names the
   * field or method in that error.
   */
  public MySettingFragment_ViewBinding(final MySettingFragment target, View source) {
    this.target = target;

    View view;
    // The logout view is both the settting_logout field and a click source, so it is found once
    // and reused for both.
    view = Utils.findRequiredView(source, R.id.settting_logout, "field 'settting_logout' and method 'onClick'");
    target.settting_logout = Utils.castView(view, R.id.settting_logout, "field 'settting_logout'", TextView.class);
    viewSettingLogout = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a quick double
    // tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The cache-size text has no click binding, so it is found and cast in one call and no view
    // reference is kept.
    target.mCacheSize = Utils.findRequiredViewAsType(source, R.id.setting_cache_size, "field 'mCacheSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.setting_clear_cache, "method 'onClick'");
    viewSettingClearCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.settting_feedback, "method 'onClick'");
    viewSettingFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.settting_about_us, "method 'onClick'");
    viewSettingAboutUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.settting_apps, "method 'onClick'");
    viewSettingApps = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.settting_permission, "method 'onClick'");
    viewSettingPermission = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_safe, "method 'onClick'");
    viewSettingSafe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MySettingFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settting_logout = null;
    target.mCacheSize = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listeners, which capture target.
    viewSettingLogout.setOnClickListener(null);
    viewSettingLogout = null;
    viewSettingClearCache.setOnClickListener(null);
    viewSettingClearCache = null;
    viewSettingFeedback.setOnClickListener(null);
    viewSettingFeedback = null;
    viewSettingAboutUs.setOnClickListener(null);
    viewSettingAboutUs = null;
    viewSettingApps.setOnClickListener(null);
    viewSettingApps = null;
    viewSettingPermission.setOnClickListener(null);
    viewSettingPermission = null;
    viewSettingSafe.setOnClickListener(null);
    viewSettingSafe = null;
  }
}
