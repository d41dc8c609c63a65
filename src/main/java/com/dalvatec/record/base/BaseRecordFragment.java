/*
 * Base page fragment that shows a network-error, empty-data or service-error tips page over a
 * view. Each page is built lazily by an overridable factory, cached, and stored as currentPage
 * before showTipsPage runs, so that createTipsPage returns it. Subclasses fill a page through the
 * get*Prompt hooks, which bindPrompt applies. Taps on the pages go to the fragment's own
 * ErrorPageListener methods and from there to the external listener, if one is set.
 */
package com.dalvatec.record.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.PageHelper;
import com.dalvatec.record.R;
import com.dalvatec.record.video.ui.RecordEditListener;
import com.dalvatec.record.video.widget.ErrorPageListener;

public abstract class BaseRecordFragment extends BasePageFragment implements RecordEditListener ,ErrorPageListener{
    /**
     * Cached per fragment, so each factory runs at most once unless it returns null.
     */
    private PageHelper.TipsPage emptyPage;
    private PageHelper.TipsPage networkErrorPage;
    private PageHelper.TipsPage serviceErrorPage;
    /**
     * The page most recently chosen by a show*Page method; createTipsPage returns it.
     */
    private PageHelper.TipsPage currentPage;

    /**
     * External receiver for page taps; when it is null, taps are ignored.
     */
    private ErrorPageListener listener;

    @Override
    public void onBaseViewCreate(View view, Bundle savedInstanceState) {
        super.onBaseViewCreate(view, savedInstanceState);
        getContainer().setBackgroundResource(R.color.dalvatec_colorPrimary);
        // Only top-level pages start loading as soon as their view is created.
        if (isTopLevel())
            loadIfNeeded();
    }

    @Override
    public void setErrorPageListener(ErrorPageListener listener) {
        this.listener = listener;
    }

    @Override
    public final void showNetworkErrorPage(int overViewId) {
        if (networkErrorPage == null)
            networkErrorPage = createNetworkPage();

        currentPage = networkErrorPage;
        // A factory override may return null; in that case nothing is shown.
        if (currentPage != null) {
            getPageHelper().showTipsPage(overViewId);
        }

    }

    @Override
    public final void showNoDataPage(int overViewId) {
        if (emptyPage == null)
            emptyPage = createEmptyPage();
        currentPage = emptyPage;
        if (currentPage != null) {
            getPageHelper().showTipsPage(overViewId);
        }

    }

    @Override
    public final void showServiceErrorPage(int overViewId) {
        if (serviceErrorPage == null)
            serviceErrorPage = createServiceErrorPage();
        currentPage = serviceErrorPage;
        if (currentPage != null) {
            getPageHelper().showTipsPage(overViewId);
        }
    }

    @Override
    public void showLoadingOverView(int overViewId) {
        getPageHelper().showTipsOverView(overViewId);
    }

    @Override
    protected PageHelper.TipsPage createTipsPage() {
        // Falls back to the superclass page until one of the show*Page methods has set
        // currentPage.
        return currentPage == null ? super.createTipsPage() : currentPage;
    }

    @Override
    public void onClickNoDataPage() {
        if (listener != null)
            listener.onClickNoDataPage();
    }

    @Override
    public void onClickServiceErrorPage() {
        if (listener != null)
            listener.onClickServiceErrorPage();
    }

    protected PageHelper.TipsPage createNetworkPage() {
        PageHelper.TipsPage tipsPage = new PageHelper.TipsPage() {
            @Override
            public void onCreateTipsPage(View view) {
                PromptContent content = getNetworkPrompt();
                if (content != null)
                    bindPrompt(view, content);
                // Tapping anywhere on the network page calls onRetryClicked.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetryClicked();
                    }
                });
            }

            @Override
            public int onTipsPageLayoutId() {
                return R.layout.dalvatec_layout_prompt_network;
            }
        };
        return tipsPage;
    }

    /**
     * bindView runs first, then each non-null title, icon and subtitle overrides the layout's
     * defaults. The icon is drawn above the title text.
     */
    private void bindPrompt(View view, PromptContent content) {
        content.bindView(view);
        TextView mTips = (TextView) view.findViewById(R.id.dalvatec_prompt_title);
        String title = content.getTitle();
        if (title != null) {
            mTips.setText(title);
        }
        Drawable icon = content.getIcon();
        if (icon != null) {
            mTips.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
        String subtitle = content.getSubtitle();
        if (subtitle != null) {
            // The subtitle view is looked up only when there is a subtitle to set.
            TextView mSubTips = (TextView) view.findViewById(R.id.dalvatec_prompt_second_title);
            mSubTips.setText(subtitle);
        }
    }

    /**
     * create no data page
     */
    protected PageHelper.TipsPage createEmptyPage() {
        PageHelper.TipsPage tipsPage = new PageHelper.TipsPage() {
            @Override
            public void onCreateTipsPage(View view) {
                PromptContent content = getEmptyPrompt();
                if (content != null)
                    bindPrompt(view, content);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickNoDataPage();
                    }
                });
            }

            @Override
            public int onTipsPageLayoutId() {
                return R.layout.dalvatec_layout_prompt_empty_data;
            }
        };
        return tipsPage;
    }

    /**
     * create service error page
     */
    protected PageHelper.TipsPage createServiceErrorPage() {
        PageHelper.TipsPage tipsPage = new PageHelper.TipsPage() {
            @Override
            public void onCreateTipsPage(View view) {
                PromptContent content = getServiceErrorPrompt();
                if (content != null) {
                    bindPrompt(view, content);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickServiceErrorPage();
                    }
                });
            }

            @Override
            public int onTipsPageLayoutId() {
                return R.layout.dalvatec_layout_prompt_service;
            }
        };
        return tipsPage;
    }

    /**
     * The default null leaves each prompt layout exactly as inflated.
     */
    protected PromptContent getServiceErrorPrompt() {
        return null;
    }

    protected PromptContent getNetworkPrompt() {
        return null;
    }

    protected PromptContent getEmptyPrompt() {
        return null;
    }

    /**
     * call it when recovery click
     */
    public void onRetryClicked() {
        // The network page's tap ends here and reports to the listener through onClickNoDataPage.
        // Subclasses can override this method.
        if (listener != null)
            listener.onClickNoDataPage();
    }

    @Override
    public void showLoadingPage() {
        getPageHelper().showTips();
    }

    @Override
    public void hideTipsPage() {
        getPageHelper().removeTips();
    }

    protected void loadIfNeeded() {
        // Calls getBarHelper and discards its result.
        getBarHelper();
    }
}
