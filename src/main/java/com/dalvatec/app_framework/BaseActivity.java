/*
 * Base activity that hosts its whole page in a fragment. onCreate places the fragment from
 * onCreateMainFragment, an InActivityFragment by default, into android.R.id.content. That fragment
 * calls back into the activity's onBaseCreate, onBaseViewCreate, initViewOnAnimEnd,
 * onBaseCreateView and the onPage pause, resume and stop hooks. The page helper, status bar helper
 * and child fragment helper come from that fragment; the fragment helpers, model handler, loading
 * dialog and lifecycle registry are created on first use. A back press first goes to the newest
 * back-stack fragment or the main fragment, either of which can intercept it.
 */
package com.dalvatec.app_framework;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;

import com.dalvatec.app_framework.model.BaseModel;
import com.dalvatec.app_framework.model.ModelHandler;
import com.dalvatec.app_framework.model.ModelManager;

import java.lang.reflect.Field;

public abstract class BaseActivity extends FragmentActivity implements PageHost, android.arch.lifecycle.LifecycleOwner {

    /**
     * Index 0 holds the simple helper and index 1 the page helper; both wrap the activity's
     * support FragmentManager.
     */
    private final FragmentHelper[] mFragmentHelper = new FragmentHelper[2];

    private BasePageFragment mActivityFragment;
    private ModelHandler mModelHandler;

    /**
     * 如果当前界面有Fragment，可以覆写这个方法，使用自定义Fragment
     *
     * @return new YourFragment();
     */
    protected BasePageFragment onCreateMainFragment(Bundle savedInstanceState) {
        return new InActivityFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // The tag is always the InActivityFragment class name, whatever type onCreateMainFragment
        // returns. After recreation the restored fragment is therefore found under this tag, and
        // onCreateMainFragment is not called again.
        String name = InActivityFragment.class.getName();
        mActivityFragment = (BasePageFragment) fm.findFragmentByTag(name);
        if (mActivityFragment == null) {
            mActivityFragment = onCreateMainFragment(savedInstanceState);
            // A null result leaves the activity with no hosted fragment, and getPageHelper and
            // getNormalChildFragmentHelper then return null.
            if (mActivityFragment != null) {
                // Guarantees a non-null arguments Bundle, which BasePageFragment.onCreate passes
                // to isArgumentsValid.
                if (mActivityFragment.getArguments() == null) {
                    mActivityFragment.setArguments(new Bundle());
                }
                // commitAllowingStateLoss lets the commit go ahead even after the activity's state
                // has been saved.
                fm.beginTransaction()
                        .replace(android.R.id.content, mActivityFragment, name)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * 可替代 onCreate()
     *
     * @param savedInstanceState
     */
    public void onBaseCreate(Bundle savedInstanceState) {

    }

    /**
     * 可替代 onViewCreated()
     *
     * @param view
     * @param savedInstanceState
     */
    public void onBaseViewCreate(View view, Bundle savedInstanceState) {

    }

    protected void onPageStop() {
    }

    protected void onPageResume() {
    }

    protected void onPagePause() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before it is dropped. The model handler is quit and cleared, so
        // a later getModelHandler call would build a new one.
        hideLoadingDialog();
        mLoadingDialog = null;
        if (mModelHandler != null) {
            mModelHandler.quit();
            mModelHandler = null;
        }
    }

    @Override
    public FragmentHelper.PageFragmentHelper getPageFragmentHelper() {
        if (mFragmentHelper[1] == null) {
            mFragmentHelper[1] = new FragmentHelper.PageFragmentHelper(getSupportFragmentManager());
        }
        return (FragmentHelper.PageFragmentHelper) mFragmentHelper[1];
    }

    public FragmentHelper.SimpleFragmentHelper getNormalFragmentHelper() {
        if (mFragmentHelper[0] == null) {
            mFragmentHelper[0] = new FragmentHelper.SimpleFragmentHelper(getSupportFragmentManager());
        }
        return (FragmentHelper.SimpleFragmentHelper) mFragmentHelper[0];
    }

    public FragmentHelper.SimpleFragmentHelper getNormalChildFragmentHelper() {
        return mActivityFragment == null ? null : mActivityFragment.getChildFragmentHelper();
    }

    @Override
    public PageHelper getPageHelper() {
        return mActivityFragment == null ? null : mActivityFragment.getPageHelper();
    }

    @Deprecated
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Casts the plain lookup to the caller's type without a check, so a wrong type fails at the
     * caller with ClassCastException.
     */
    public final <T extends View> T findViewById_(int id) {
        return (T) findViewById(id);
    }

    protected final StatusBarHelper getBarHelper() {
        // Reads from the hosted fragment directly, so this needs onCreate to have set one.
        return mActivityFragment.getBarHelper();
    }

    public int getLoadingLayoutId() {
        return R.layout.dalvatec_base_loading;
    }

    /**
     * One dialog is reused across calls, and both cancel flags are applied again on each show.
     */
    protected void showLoadingDialog(boolean isCancelable, boolean isCanceledOnTouch) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(BaseActivity.this);
        }
        mLoadingDialog.setCanceledOnTouchOutside(isCanceledOnTouch);
        mLoadingDialog.setCancelable(isCancelable);
        mLoadingDialog.show();
    }

    protected void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 当Activity的单例模式再次收到Intent时调用
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mActivityFragment != null) {
            mActivityFragment.onNewIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        BasePageFragment fragment = null;
        // The newest back-stack entry's name is used as a fragment tag, so this relies on entries
        // being named with their fragment's tag. If there are no entries, or no fragment has that
        // tag, the main fragment is asked instead.
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            String lastTag = fm.getBackStackEntryAt(count - 1).getName();
            fragment = (BasePageFragment) fm.findFragmentByTag(lastTag);
        }
        if (fragment == null) {
            fragment = mActivityFragment;
        }
        if (fragment != null && fragment.onBackIntercepted()) {
            return;
        }

        // super.onBackPressed can throw IllegalStateException once the fragment manager's state
        // has been saved.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            // state already saved: clear mStateSaved by reflection and retry
            try {
                Field f = fm.getClass().getDeclaredField("mStateSaved");
                f.setAccessible(true);
                f.set(fm, false);
                super.onBackPressed();
                // Sets the flag back after the retried back press, so the manager still reports
                // its state as saved. If the reflection fails, the error is printed and the back
                // press is dropped.
                f.set(fm, true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * One handler per activity; BasePageFragment.getModelHandler returns this same instance for
     * fragments hosted here.
     */
    public ModelHandler getModelHandler() {
        if (mModelHandler == null) {
            mModelHandler = new ModelHandler();
        }
        return mModelHandler;
    }

    /**
     * Passes this activity to ModelManager, the same argument BasePageFragment.getModel passes for
     * its hosting activity.
     */
    public <T extends BaseModel> T getModel(Class<T> modelClass) {
        return ModelManager.getManager().getModel(this, modelClass);
    }

    /**
     * Non-static so it can call getLoadingLayoutId, which means a subclass that overrides that
     * method changes the dialog's content.
     */
    private final class LoadingDialog extends Dialog {

        private LoadingDialog(Context context) {
            super(context, R.style.BaseDialog);
            setContentView(getLoadingLayoutId());
        }
    }

    private LoadingDialog mLoadingDialog;
    private LifecycleRegistry mLifecycleRegistry;

    @Override
    public final Lifecycle getLifecycle() {
        if (mLifecycleRegistry == null) {
            mLifecycleRegistry = new LifecycleRegistry(this);
        }
        return mLifecycleRegistry;
    }

    /**
     * 代替Activity进行初始化
     */
    public static class InActivityFragment extends BasePageFragment {

        /**
         * Because this returns null, BasePageFragment.onCreateAnimation substitutes an empty
         * Animation without a listener when nextAnim is set. mAnimating then stays false, and
         * initViewOnAnimEnd runs straight from onViewCreated.
         */
        @Override
        protected Animation createAnimation(int transit, boolean enter, int nextAnim) {
            //屏蔽动画
            return null;
        }

        @Override
        public void onBaseCreate(Bundle savedInstanceState) {
            super.onBaseCreate(savedInstanceState);
            // Each forwarding hook checks getActivity for null, because the fragment can outlive
            // its attachment to the activity.
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.onBaseCreate(savedInstanceState);
            }
        }

        @Override
        public void onBaseViewCreate(View view, Bundle savedInstanceState) {
            super.onBaseViewCreate(view, savedInstanceState);
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.onBaseViewCreate(view, savedInstanceState);
            }
        }

        @Override
        public void initViewOnAnimEnd(View view) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.initViewOnAnimEnd(view);
            }
        }

        /**
         * The activity supplies the page's content view; with no activity attached, the container
         * stays empty.
         */
        @Override
        public View onBaseCreateView(LayoutInflater inflater) {
            BaseActivity activity = (BaseActivity) getActivity();
            return activity != null ? activity.onBaseCreateView(inflater) : null;
        }

        @Override
        public void onPause() {
            super.onPause();
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.onPagePause();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.onPageResume();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.onPageStop();
            }
        }
    }

}
