/*
 * Hosts a login page made of a tab header and a ViewPager holding one or two LoginV130Fragment
 * pages. The has_account_login argument, read in isArgumentsValid, fixes the tab titles, and those
 * titles size both the header items and the pager adapter, so arguments must be checked before
 * initViewOnAnimEnd builds the views. Header clicks move the pager through onItemChecked, and
 * pager scrolling moves the header indicator through onPageScrolled, keeping the two in step. The
 * close button pops the page and logs a statistics event.
 */
package com.zaltatro.dalvatec.login.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;

import com.dalvatec.utils.FragmentArgsBuilder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.view.HeadItemTitle;

/**
 * desc 登录页面
 */
public class LoginByAccountFragment extends BaseDalvatecPageFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, HeadItemTitle.CheckedChangeListener {
    private Fragment smsLoginFragment, accountLoginFragment;
    private String[] tabTitles;
    private boolean hasAccountLogin; // 入口是否有账号密码登录

    private HeadItemTitle headTitle;
    private ViewPager viewPager;

    @Override
    public void onBaseViewCreate(View savedView, Bundle savedInstanceState) {
        super.onBaseViewCreate(savedView, savedInstanceState);
        getBarHelper().setStatusBarColor(Color.WHITE);
    }

    @Override
    protected boolean isArgumentsValid(Bundle args) {
        // A missing key counts as false, giving a single SMS tab.
        hasAccountLogin = args.getBoolean("has_account_login", false);
        if (hasAccountLogin)
            tabTitles = new String[]{"短信登录", "账号登录"};
        else
            tabTitles = new String[]{"短信登录"};

        return super.isArgumentsValid(args);
    }

    @Override
    public void onItemChecked(int position) {
        // Skipping the call when the pager already shows this page avoids a redundant page change
        // coming back from the header's own click.
        if (position != viewPager.getCurrentItem())
            viewPager.setCurrentItem(position);
    }

    @Override
    public void initViewOnAnimEnd(View savedView) {
        // 关闭按钮
        findViewById(R.id.cancel).setOnClickListener(this);
        headTitle = (HeadItemTitle) findViewById(R.id.login_head_title);
        int selectColor;
        if (hasAccountLogin)
            selectColor = getResources().getColor(R.color.bg_color_primary);
        else {
            // With only one tab there is nothing to switch to, so the indicator is hidden and
            // plain text colour is used instead of the primary colour.
            selectColor = getResources().getColor(R.color.textColorPrimary);
            headTitle.hideIndicator();
        }

        int editColor = getResources().getColor(R.color.textColorTertiary);
        headTitle.setItems(tabTitles, selectColor, editColor);
        // The underline uses the same colour as the selected tab text.
        headTitle.setLineColor(selectColor);
        headTitle.setCheckedChangeListener(this);
        viewPager = (ViewPager) findViewById(R.id.login_viewpager);
        // The adapter uses the child fragment manager, so the inner login pages belong to this
        // fragment rather than to the activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentHelper().getFragmentManager()) {

            @Override
            public int getCount() {
                // One page for SMS only, two when account login is enabled, matching the header
                // items.
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                // Each page is created once and cached in its field, so repeated getItem calls
                // return the same instance. Position 0 gets login type 2 and position 1 gets login
                // type 1.
                if (position == 0) {
                    if (smsLoginFragment == null) {
                        smsLoginFragment = new LoginV130Fragment();
                        FragmentArgsBuilder.of(smsLoginFragment)
                                .withInt("arg_login_type", Integer.valueOf(2));
                    }

                    fragment = smsLoginFragment;
                } else if (position == 1) {
                    if (accountLoginFragment == null) {
                        accountLoginFragment = new LoginV130Fragment();
                        FragmentArgsBuilder.of(accountLoginFragment)
                                .withInt("arg_login_type", Integer.valueOf(1));
                    }

                    fragment = accountLoginFragment;
                }

                // Any other position yields null, but getCount limits positions to 0 or 1.
                return fragment;
            }
        });

        // The listener is added only after headTitle is assigned, so onPageScrolled always has a
        // header to update.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_login_account_dalvatec, null);
    }

    @Override
    public void onClick(View v) {
        popPageOrFinish();
        StatisticsUtils.onEvent(R.string.V131_login_id_close_click);
    }

    @Override
    protected Animation createAnimation(int transit, boolean enter, int nextAnim) {
        // No animation is supplied for any transit.
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passing the fractional offset lets the indicator slide between tabs during a drag
        // instead of jumping.
        headTitle.updateIndicator(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
