/*
 * Base activity that reports page analytics on resume and pause, keeps the in-app message hint
 * pop-up tied to the activity in front, and supplies a main fragment that serves tips pages.
 * onResume registers the activity with MessageHintManager before checking for a pending hint, and
 * onPause hides the pop-up, so the hint only shows over a resumed activity. The main fragment
 * passes each tips-page call to an embedded BaseDalvatecPageFragment. That fragment picks and
 * caches the page, and this fragment's own PageHelper shows it.
 */
package com.zaltatro.dalvatec.basics;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.PageHelper;
import com.dalvatec.record.video.ui.RecordEditListener;
import com.dalvatec.record.video.widget.ErrorPageListener;
import com.zaltatro.dalvatec.app.EasyPermissionsHelper;
import com.zaltatro.dalvatec.message.model.MessageHintManager;
import com.zaltatro.dalvatec.message.view.OnlineHintPopWindow;
import com.zaltatro.dalvatec.receiver.entity.ReceiverData;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 所有Activity的基类
 */
public abstract class BaseDalvatecActivity extends BaseActivity
        implements EasyPermissionsHelper.PermissionCallbacks {

    private EasyPermissionsHelper mPermissionsHelper;

    /**
     * 获取权限申请辅助类对象
     */
    public EasyPermissionsHelper getPermissionsHelper() {
        // Created on the first call and reused after that, so every caller shares one helper bound
        // to this activity.
        if (mPermissionsHelper == null) {
            mPermissionsHelper = new EasyPermissionsHelper.InActivity(this);
        }
        return mPermissionsHelper;
    }

    /**
     * 提供tips页面服务的接口
     */
    public RecordEditListener getTipsPageOperation() {
        //noinspection ConstantConditions
        return (RecordEditListener) getNormalFragmentHelper().findFragmentByTag(
                InActivityFragment.class.getName());
    }

    @Override
    protected BasePageFragment onCreateMainFragment(Bundle savedInstanceState) {
        // The fragment created here implements RecordEditListener, which is the type that
        // getTipsPageOperation casts the tagged fragment to; a fragment under that tag without
        // that interface would make the cast throw.
        return new InActivityFragment_();
    }

    /**
     * 权限申请结果回调
     */
    public void onPermissionsDenied(List<String> perms) {
    }

    public void onPermissionsGranted(List<String> perms) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics exceptions are swallowed so that a failing SDK call cannot stop the activity
        // from resuming.
        try {
            MobclickAgent.onResume(this);
            TCAgent.onPageStart(this, getClass().getName());
        } catch (Exception ignore) {
        }
        // Registered on every resume so that MessageHintManager holds the activity now in front,
        // and a hint that is already pending is shown straight away.
        MessageHintManager.getInstance().setActivity(this);
        if(MessageHintManager.getInstance().hasPendingHint()){
            showHintPop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            MobclickAgent.onPause(this);
            TCAgent.onPageEnd(this, getClass().getName());
        } catch (Exception ignore) {
        }
       // Hides the shared pop-up when this activity leaves the foreground; a hint that is still
       // pending comes back on the next onResume through hasPendingHint.
       OnlineHintPopWindow window =   MessageHintManager.getInstance().getPopWindow();
        if(window != null && window.isShowing()){
            window.hide();
        }
    }

    /**
     * 显示消息提示浮层
     */
    public void showHintPop(){
        ReceiverData.FromUserInfoBean fromUserInfoBean = MessageHintManager.getInstance().getFirstUser();
        // With no first user queued, nothing is shown and the pop-up is left as it is.
        if(fromUserInfoBean != null){
            MessageHintManager.getInstance().getPopWindow().show(BaseDalvatecActivity.this,fromUserInfoBean);
        }
    }

    protected void useDefaultStatusBar() {
        // Called only for its effect on the status bar; the returned helper is not used.
        getBarHelper();
    }

    /**
     * Main fragment that keeps no tips state of its own: each RecordEditListener call goes to
     * pageFragment, and createTipsPage returns the page that pageFragment last selected.
     */
    public static final class InActivityFragment_
            extends BaseActivity.InActivityFragment implements RecordEditListener {

        /**
         * Used as a delegate that borrows this fragment's PageHelper through getPageHelper, so the
         * showTipsPage calls it makes act on this fragment's page.
         */
        private final BaseDalvatecPageFragment pageFragment = new BaseDalvatecPageFragment() {
            @Override
            public PageHelper getPageHelper() {
                return InActivityFragment_.this.getPageHelper();
            }

            @Override
            public View onBaseCreateView(LayoutInflater inflater) {
                // The delegate has no content view of its own; it only chooses and builds tips
                // pages.
                return null;
            }

            @Override
            public void initViewOnAnimEnd(View container) {
            }

            @Override
            protected void initPage() {
                // getActivity is null when the fragment is not attached, so the default status bar
                // is applied only when an activity is present.
                BaseDalvatecActivity activity = (BaseDalvatecActivity) getActivity();
                if (activity != null) {
                    activity.useDefaultStatusBar();
                }
            }
        };

        @SuppressLint("ValidFragment")
        public InActivityFragment_() {
        }

        @Override
        public void setErrorPageListener(ErrorPageListener listener) {
            pageFragment.setErrorPageListener(listener);
        }

        @Override
        public void showNetworkErrorPage(int overViewId) {
            pageFragment.showNetworkErrorPage(overViewId);
        }

        @Override
        public void showNoDataPage(int overViewId) {
            pageFragment.showNoDataPage(overViewId);
        }

        @Override
        public void showServiceErrorPage(int overViewId) {
            pageFragment.showServiceErrorPage(overViewId);
        }

        @Override
        public void showLoadingOverView(int overViewId) {
            pageFragment.showLoadingOverView(overViewId);
        }

        @Override
        protected PageHelper.TipsPage createTipsPage() {
            // Returns whichever tips page the last network error, no data or service error call
            // selected.
            return pageFragment.createTipsPage();
        }

        @Override
        public void showLoadingPage() {
            pageFragment.showLoadingPage();
        }

        @Override
        public void hideTipsPage() {
            pageFragment.hideTipsPage();
        }
    }
}
