/*
 * Changes the title bar of a fragment or activity through chained calls. Each factory method finds
 * the bar and installs a default back action before the caller sees the helper, so a later
 * setLeftClickListener or setOnClickListener replaces that default rather than adding to it.
 */
package com.zaltatro.dalvatec.view;

import android.view.View;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.BasePageFragment;
import com.zaltatro.dalvatec.R;

/**
 * 页面标题栏(id 为 titlebar 的 TitleBarView)的设置。取到时返回键已经关闭页面:
 * Fragment 出栈, Activity finish。每个设置立即生效, build 返回标题栏本身。
 */
public class TitleBarHelper {

    private final TitleBarView titleBar;

    private TitleBarHelper(TitleBarView titleBar, View.OnClickListener backListener) {
        this.titleBar = titleBar;
        // This goes through the same setter callers use, so there is only ever one left listener
        // and the last call wins.
        setLeftClickListener(backListener);
    }

    public static TitleBarHelper with(final BasePageFragment fragment) {
        // The view with id titlebar must be a TitleBarView; if the page has no such view, the
        // constructor fails on its first setter call.
        return new TitleBarHelper((TitleBarView) fragment.findViewById(R.id.titlebar),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page leaves its stack through popPageOrFinish, which the comment
                        // above describes as popping the fragment or finishing.
                        fragment.popPageOrFinish();
                    }
                });
    }

    public static TitleBarHelper with(final BaseActivity activity) {
        return new TitleBarHelper((TitleBarView) activity.findViewById_(R.id.titlebar),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
    }

    public TitleBarHelper setTitle(String title) {
        titleBar.setTitle(title);
        return this;
    }

    public TitleBarHelper setTitle(int titleRes) {
        // The resource is resolved through the bar's own context, and the resulting String goes to
        // the bar's CharSequence overload.
        titleBar.setTitle(titleBar.getContext().getString(titleRes));
        return this;
    }

    public TitleBarHelper setLeftClickListener(View.OnClickListener listener) {
        titleBar.setOnBackClickListener(listener);
        return this;
    }

    public TitleBarHelper setRightClickListener(View.OnClickListener listener) {
        titleBar.getRightView().setOnClickListener(listener);
        return this;
    }

    /**
     * 左右两边共用一个监听, 按 view id(titlebar_left / titlebar_right)区分
     */
    public TitleBarHelper setOnClickListener(View.OnClickListener listener) {
        // Both sides get the same listener, so it must tell the views apart itself, as the comment
        // above says; the right listener is set last and its return value is this helper.
        setLeftClickListener(listener);
        return setRightClickListener(listener);
    }

    public TitleBarHelper hideRightView() {
        // GONE, not INVISIBLE, so the right view also stops taking space in the bar's layout.
        titleBar.getRightView().setVisibility(View.GONE);
        return this;
    }

    public TitleBarView build() {
        return titleBar;
    }
}
