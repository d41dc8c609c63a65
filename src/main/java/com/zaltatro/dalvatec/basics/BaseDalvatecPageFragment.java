/*
 * Base page fragment that shows network-error, no-data and service-error tips pages, reports taps
 * on them to an ErrorPageListener, and reports page analytics for top-level pages. Each
 * show...Page method builds its TipsPage once through an overridable create...Tips factory, stores
 * it as currentTips and then asks the PageHelper to show a tips page. createTipsPage returns
 * currentTips, so the page shown is the one chosen last. Subclasses set the text, icon and action
 * line by overriding the get...PromptInfo hooks, which return null by default and leave the
 * inflated layout unchanged.
 */
package com.zaltatro.dalvatec.basics;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.PageHelper;
import com.dalvatec.record.video.ui.RecordEditListener;
import com.dalvatec.record.video.widget.ErrorPageListener;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.EasyPermissionsHelper;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 所有页面Fragment的基类
 */
public abstract class BaseDalvatecPageFragment
        extends BasePageFragment implements RecordEditListener, ErrorPageListener,
        EasyPermissionsHelper.PermissionCallbacks {

    /**
     * One cached page per kind, built on first request; currentTips points at the page chosen last
     * and stays null until a show...Page call gets a non-null page.
     */
    private PageHelper.TipsPage serviceErrorTips;
    private PageHelper.TipsPage networkTips;
    private PageHelper.TipsPage noDataTips;
    private PageHelper.TipsPage currentTips;
    private ErrorPageListener pageListener;
    private EasyPermissionsHelper permissionsHelper;

    /**
     * Copies an EmptyStateConfig into an inflated tips layout. A null message, drawable or action
     * text leaves that part of the layout unchanged, and the drawable is placed above the title
     * text.
     */
    private void bindPromptInfo(View contentView, EmptyStateConfig promptInfo) {
        promptInfo.bindView(contentView);
        TextView textView = (TextView) contentView.findViewById(R.id.prompt_title);
        String tmpPrompt = promptInfo.getMessage();
        if (tmpPrompt != null) {
            textView.setText(tmpPrompt);
        }
        Drawable drawable = promptInfo.getDrawable();
        if (drawable != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        String title = promptInfo.getActionText();
        if (title != null) {
            ((TextView) contentView.findViewById(R.id.prompt_second_title))
                    .setText(title);
        }
    }

    /**
     * 返回一些提示信息
     */
    protected EmptyStateConfig getServiceErrorPromptInfo() {
        return null;
    }

    /**
     * 返回一些提示信息
     */
    protected EmptyStateConfig getNetworkPromptInfo() {
        return null;
    }

    /**
     * 返回一些提示信息
     */
    protected EmptyStateConfig getNoDataPromptInfo() {
        return null;
    }

    /**
     * Reaches the listener only when one is set; taps on the network tips page also come through
     * here.
     */
    public void dispatchNoDataClick() {
        if (pageListener != null) {
            pageListener.onClickNoDataPage();
        }
    }

    @Override
    public void onBaseViewCreate(View contentView, Bundle savedInstanceState) {
        super.onBaseViewCreate(contentView, savedInstanceState);
        getContainer().setBackgroundResource(R.color.colorPrimary);
        // initPage runs only for top-level pages, so only they set up the bar helper.
        if (isTopLevel()) {
            initPage();
        }
    }


    @Override
    public void setErrorPageListener(ErrorPageListener listener) {
        this.pageListener = listener;
    }

    public void onPermissionsGranted(List<String> perms) {

    }

    public void onPermissionsDenied(List<String> perms) {
    }

    @Override
    public final void showNetworkErrorPage(int overViewId) {
        // Built once and cached. If a subclass factory returns null, nothing is shown and the
        // factory is called again next time. For example, showNetworkError passes -1, which goes
        // unchanged to showTipsPage.
        if (networkTips == null) {
            networkTips = createNetworkTips();
        }
        // currentTips is set before showTipsPage so that createTipsPage returns this page rather
        // than one chosen earlier.
        currentTips = networkTips;
        if (currentTips != null) {
            getPageHelper().showTipsPage(overViewId);
        }
    }

    @Override
    public final void showNoDataPage(int overViewId) {
        if (noDataTips == null) {
            noDataTips = createNoDataTips();
        }
        currentTips = noDataTips;
        if (currentTips != null) {
            getPageHelper().showTipsPage(overViewId);
        }
    }

    @Override
    public final void showServiceErrorPage(int overViewId) {
        if (serviceErrorTips == null) {
            serviceErrorTips = createServiceErrorTips();
        }
        currentTips = serviceErrorTips;
        if (currentTips != null) {
            getPageHelper().showTipsPage(overViewId);
        }
    }

    @Override
    public void showLoadingOverView(int overViewId) {
        // Unlike the error pages, this goes straight to the PageHelper and leaves currentTips
        // unchanged.
        getPageHelper().showTipsOverView(overViewId);
    }

    @Override
    protected PageHelper.TipsPage createTipsPage() {
        // Falls back to the base class page until one of the show...Page methods has picked a tips
        // page.
        return currentTips == null ? super.createTipsPage() : currentTips;
    }

    @Override
    public void onClickNoDataPage() {
        if (pageListener != null) {
            pageListener.onClickNoDataPage();
        }
    }

    protected void initPage() {
        getBarHelper();
    }

    @Override
    public void onClickServiceErrorPage() {
        if (pageListener != null) {
            pageListener.onClickServiceErrorPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page analytics are reported only for top-level fragments, and any SDK exception is
        // swallowed so the lifecycle call cannot fail on it.
        if (isTopLevel()) {
            try {
                MobclickAgent.onPageEnd(getClass().getName());
                TCAgent.onPageEnd(getContext(), getClass().getName());
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause above: the same top-level check keeps start and end events matched
        // for each page.
        if (isTopLevel()) {
            try {
                MobclickAgent.onPageStart(getClass().getName());
                TCAgent.onPageStart(getContext(), getClass().getName());
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 获取权限申请辅助对象
     */
    public EasyPermissionsHelper getPermissionsHelper() {
        // Created lazily and kept, so each fragment has one helper bound to itself.
        if (permissionsHelper == null) {
            permissionsHelper = new EasyPermissionsHelper.InFragment(this);
        }
        return permissionsHelper;
    }

    /**
     * 显示网络错误的Page
     */
    public final void showNetworkError() {
        showNetworkErrorPage(-1);
    }

    protected PageHelper.TipsPage createNetworkTips() {
        // Inflates layout_prompt_network and makes the whole view clickable. A tap goes to
        // dispatchNoDataClick, so the listener receives it as a no-data click.
        return new PageHelper.TipsPage() {
            @Override
            public void onCreateTipsPage(View contentView) {
                EmptyStateConfig promptInfo =
                        BaseDalvatecPageFragment.this.getNetworkPromptInfo();
                if (promptInfo != null) {
                    bindPromptInfo(contentView, promptInfo);
                }
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseDalvatecPageFragment.this.dispatchNoDataClick();
                    }
                });
            }

            @Override
            public int onTipsPageLayoutId() {
                return R.layout.layout_prompt_network;
            }
        };
    }

    /**
     * 显示没有数据的Page
     */
    public final void showNoDataTips() {
        showNoDataPage(-1);
    }

    protected PageHelper.TipsPage createNoDataTips() {
        // The tap goes through onClickNoDataPage, which subclasses can override, rather than
        // straight to the listener.
        return new PageHelper.TipsPage() {

            @Override
            public void onCreateTipsPage(View contentView) {
                EmptyStateConfig promptInfo = BaseDalvatecPageFragment.this.getNoDataPromptInfo();
                if (promptInfo != null) {
                    bindPromptInfo(contentView, promptInfo);
                }
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseDalvatecPageFragment.this.onClickNoDataPage();
                    }
                });
            }

            @Override
            public int onTipsPageLayoutId() {
                return R.layout.layout_prompt_empty_data;
            }
        };
    }

    /**
     * 显示服务器错误的Page
     */
    public final void showServiceError() {
        showServiceErrorPage(-1);
    }

    @Override
    public void showLoadingPage() {
        // Shows the PageHelper's default tips and leaves currentTips unchanged.
        getPageHelper().showTips();
    }

    @Override
    public void hideTipsPage() {
        getPageHelper().removeTips();
    }

    protected PageHelper.TipsPage createServiceErrorTips() {
        // Built like the other factories: optional prompt info, a click on the whole view routed
        // to onClickServiceErrorPage, and its own layout.
        return new PageHelper.TipsPage() {
            @Override
            public void onCreateTipsPage(View contentView) {

                EmptyStateConfig promptInfo =
                        BaseDalvatecPageFragment.this.getServiceErrorPromptInfo();

                if (promptInfo != null) {
                    bindPromptInfo(contentView, promptInfo);
                }
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseDalvatecPageFragment.this.onClickServiceErrorPage();
                    }
                });
            }

            @Override
            public int onTipsPageLayoutId() {
                return R.layout.layout_prompt_service;
            }
        };
    }


}
