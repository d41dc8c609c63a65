/*
 * Base fragment for a page. It wraps the subclass's content from onBaseCreateView in a
 * PageFrameLayout that is built once and reused when the view is recreated, checks arguments in
 * onCreate, and runs initViewOnAnimEnd once the view exists and any enter animation has ended. The
 * final onCreate, onCreateView, onViewCreated and onCreateAnimation drive the flags
 * mNeedsViewInit, mAnimating and mHasInvalidArguments, so subclasses hook in through onBaseCreate,
 * onBaseViewCreate and createAnimation. A top-level page with invalid arguments shows a tip in
 * onResume, then pops itself or finishes the activity.
 */
package com.dalvatec.app_framework;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalvatec.app_framework.model.BaseModel;
import com.dalvatec.app_framework.model.ModelHandler;
import com.dalvatec.app_framework.model.ModelManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public abstract class BasePageFragment extends Fragment implements PageHost, LifecycleRegistryOwner {

    /**
     * Delay in milliseconds between an invalid page's onResume and its closing: 800.
     */
    private static long DEFAULT_DELAY = 800;

    /**
     * Index 0 wraps getFragmentManager, index 1 the activity's support manager as a page helper,
     * and index 2 the child fragment manager; each is created on first use.
     */
    private final FragmentHelper[] mFragmentHelpers = new FragmentHelper[3];
    /**
     * getContext reads the activity from here, so it is null before onAttach and after the
     * activity has been collected. Nothing clears it on detach.
     */
    private WeakReference<Activity> mActivityRef;
    private PageHelper mPageHelper;
    private StatusBarHelper mBarHelper;

    /**
     * true when a top-level page received invalid arguments; such a page shows
     * {@link #getArgsErrorTip()} and closes itself
     */
    public boolean hasInvalidArguments() {
        return mHasInvalidArguments;
    }

    private boolean mHasInvalidArguments;

    /**
     * Set in onCreateView when fresh content is built, and cleared once initViewOnAnimEnd has run
     * for that view.
     */
    private boolean mNeedsViewInit;
    /**
     * True from attaching a listener to an enter animation until that animation ends.
     */
    private boolean mAnimating;

    /**
     * 使用指定resId表示的动画
     *
     * @param transit see {@link android.support.v4.app.FragmentTransaction#setTransition(int)};
     * @param enter see {@link #onCreateAnimation(int, boolean, int)}
     * @param nextAnim see {@link android.support.v4.app.FragmentTransaction#setCustomAnimations(int, int)}
     * @return see {@link #onCreateAnimation(int, boolean, int)}
     */
    protected Animation createAnimation(int transit, boolean enter, int nextAnim) {
        // Only top-level pages load the requested animation; nested pages get none.
        return nextAnim > 0 && isTopLevel() ? AnimationUtils.loadAnimation(getContext(), nextAnim)
                : null;
    }

    /**
     * 将Animation的设置代理到{@link #createAnimation(int, boolean, int)}
     */
    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = createAnimation(transit, enter, nextAnim);
        if (animation != null) {
            // Whichever of onViewCreated and onAnimationEnd finds mNeedsViewInit still set, and no
            // animation running, calls initViewOnAnimEnd and clears the flag. That way it runs at
            // most once each time the flag is set.
            mAnimating = true;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mAnimating = false;
                    final View view = getView();
                    // The view may already be gone when the animation ends, and a page with
                    // invalid arguments never gets initViewOnAnimEnd.
                    if (!mHasInvalidArguments && view != null && mNeedsViewInit) {
                        mNeedsViewInit = false;
                        initViewOnAnimEnd(view);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // When a top-level page requested an animation but createAnimation gave none, an empty
        // Animation is returned. It has no listener, so mAnimating stays false.
        if (animation == null && nextAnim > 0 && isTopLevel()) {
            animation = new Animation() {
            };
        }
        return animation;
    }

    /**
     * 可替代 onViewCreated()
     *
     * @param view
     * @param savedInstanceState
     */
    public void onBaseViewCreate(View view, Bundle savedInstanceState) {

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        //保证只Activity只调用一次
        if (mNeedsViewInit) {
            // onBaseViewCreate only runs when onCreateView built fresh content, and is skipped
            // when the existing container is reused.
            onBaseViewCreate(view, savedInstanceState);
            // While an enter animation runs, initialisation is left to onAnimationEnd.
            if (!mAnimating && !mHasInvalidArguments) {
                mNeedsViewInit = false;
                initViewOnAnimEnd(view);
            }
        }
    }

    public final boolean isTopLevel() {
        // Top level means the fragment's container is android.R.id.content, which is where
        // BaseActivity.onCreate places its main fragment.
        return getId() == android.R.id.content;
    }

    @Override
    public Context getContext() {
        return mActivityRef == null ? null : mActivityRef.get();
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        if (mLifecycleRegistry == null) {
            // The support Fragment's own registry, the one it moves through every lifecycle event.
            mLifecycleRegistry = (LifecycleRegistry) super.getLifecycle();
        }
        return mLifecycleRegistry;
    }

    @Override
    public PageHelper getPageHelper() {
        if (mPageHelper == null) {
            mPageHelper = new PageHelper(this);
        }
        return mPageHelper;
    }

    public ModelHandler getModelHandler() {
        if (getActivity() instanceof BaseActivity) {
            // Uses the hosting BaseActivity's shared handler, or the application's handler when
            // hosted elsewhere.
            return ((BaseActivity) getActivity()).getModelHandler();
        } else {
            return BaseApplication.getAppContext().getModelHandler();
        }
    }

    protected void finishActivity() {
        getActivity().finish();
    }

    /**
     * 移除此Page或结束Activity
     */
    public void popPageOrFinish() {
        // Nested pages ignore this call.
        if (isTopLevel()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager fm = activity.getSupportFragmentManager();
                // Pops back to and including the entry named with this fragment's tag. With an
                // empty back stack, the page is the activity's root, so the activity finishes.
                if (fm.getBackStackEntryCount() > 0) {
                    try {
                        // popBackStackImmediate throws IllegalStateException after state is saved.
                        // The catch clears mStateSaved by reflection, retries, then sets the flag
                        // back; if that fails, the error is printed and the page stays.
                        fm.popBackStackImmediate(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (IllegalStateException e) {
                        try {
                            Field f = fm.getClass().getDeclaredField("mStateSaved");
                            f.setAccessible(true);
                            f.set(fm, false);
                            fm.popBackStackImmediate(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            f.set(fm, true);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    finishActivity();
                }
            }
        }
    }

    /**
     * By default any arguments are accepted, including null.
     */
    protected boolean isArgumentsValid(Bundle args) {
        return true;
    }

    protected String getArgsErrorTip() {
        return "Fragment接收参数出错";
    }

    public void onNewIntent(Intent intent) {

    }

    public void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onBaseCreate runs before the check, so hasInvalidArguments is still false inside it.
        // Only a top-level page sets it.
        onBaseCreate(savedInstanceState);
        mHasInvalidArguments = !isArgumentsValid(getArguments()) && isTopLevel();
    }

    protected boolean onInterceptTouch(MotionEvent event) {
        return false;
    }

    protected boolean onPreTouch(MotionEvent event) {
        return false;
    }

    protected boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Makes the next onCreateView clear and rebuild the content instead of reusing it; the setting
     * stays until it is changed again.
     */
    public void setForceRecreate(boolean recreate) {
        mForceRecreate = recreate;
    }

    private boolean mForceRecreate;

    private FrameLayout mContainer;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Example: on first creation mContainer is null, so the flag is true and content is built.
        // When the page returns from the back stack without force, the old container comes back as
        // it is and the flag is false, so onViewCreated does nothing. With force, the container is
        // emptied and the content and initialisation run again.
        mNeedsViewInit = mContainer == null || mForceRecreate;
        if (mContainer == null) {
            mContainer = new PageFrameLayout(getActivity(), this);
        } else {
            if (mForceRecreate) {
                // removeAllViewsInLayout removes the children without requesting a new layout
                // pass.
                mContainer.removeAllViewsInLayout();
            } else {
                mNeedsViewInit = false;
                return mContainer;
            }
        }
        // For invalid arguments the container is left empty and onBaseCreateView is never called.
        if (!mHasInvalidArguments) {
            View v = onBaseCreateView(inflater);
            if (v != null) {
                mContainer.addView(v);
            }
        }
        return mContainer;
    }

    public void setContainerColor(int color) {
        if (mContainer != null) {
            mContainer.setBackgroundColor(color);
        }
    }

    /**
     * True between building fresh content and the call to initViewOnAnimEnd.
     */
    public boolean isViewPending() {
        return mNeedsViewInit;
    }

    public boolean onBackIntercepted() {
        return false;
    }

    public FrameLayout getContainer() {
        return mContainer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The container survives onDestroyView and is only dropped here, which is what lets
        // onCreateView reuse it.
        mContainer = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // getContainer is still set here, because only onDestroy clears it. If a focused view
            // exists, focus is cleared and the soft keyboard is hidden.
            View view = getContainer().findFocus();
            if (view != null) {
                view.clearFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public Resources getResourcesOrDefault() {
        Context context = getContext();
        if (context == null) {
            // Falls back to the application context's resources when no activity is available.
            context = BaseApplication.getAppContext();
        }
        return context.getResources();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the Activity overload is overridden, and this is where the weak reference behind
        // getContext is set.
        mActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed only if getBarHelper has already created the helper.
        if (mBarHelper != null) {
            mBarHelper.refreshStatusBar();
        }
        if (mHasInvalidArguments) {
            String msg = getArgsErrorTip();
            if (!TextUtils.isEmpty(msg)) {
                // An empty tip skips the toast, but the page still closes.
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
            // The close is posted on the container, so it runs DEFAULT_DELAY milliseconds after
            // onResume.
            getContainer().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popPageOrFinish();
                }
            }, DEFAULT_DELAY);
        }
    }

    private LifecycleRegistry mLifecycleRegistry;


    public FragmentHelper.SimpleFragmentHelper getFragmentHelper() {
        if (mFragmentHelpers[0] == null) {
            mFragmentHelpers[0] = new FragmentHelper.SimpleFragmentHelper(getFragmentManager());
        }
        return (FragmentHelper.SimpleFragmentHelper) mFragmentHelpers[0];
    }

    @Override
    public FragmentHelper.PageFragmentHelper getPageFragmentHelper() {
        if (mFragmentHelpers[1] == null) {
            // Always the activity's support manager, even for a nested page, so pages opened
            // through it sit at activity level.
            mFragmentHelpers[1] = new FragmentHelper.PageFragmentHelper(getActivity().getSupportFragmentManager());
        }
        return (FragmentHelper.PageFragmentHelper) mFragmentHelpers[1];
    }

    public FragmentHelper.SimpleFragmentHelper getChildFragmentHelper() {
        if (mFragmentHelpers[2] == null) {
            mFragmentHelpers[2] = new FragmentHelper.SimpleFragmentHelper(getChildFragmentManager());
        }
        return (FragmentHelper.SimpleFragmentHelper) mFragmentHelpers[2];
    }

    public <T extends View> T findViewById(int id) {
        final View view = getView();
        // Null before the view is created or after it is destroyed; the cast is unchecked.
        return view == null ? null : (T) view.findViewById(id);
    }

    protected PageHelper.TipsPage createTipsPage() {
        // The default tips page uses the base tips layout and does no setup.
        return new PageHelper.TipsPage() {
            @Override
            public int onTipsPageLayoutId() {
                return R.layout.dalvatec_base_page_tips;
            }

            @Override
            public void onCreateTipsPage(View view) {

            }
        };
    }

    public int getLoadingLayoutId() {
        return R.layout.dalvatec_base_page_loading;
    }

    public <T extends BaseModel> T getModel(Class<T> modelClass) {
        // Passes the hosting activity, the same argument BaseActivity.getModel passes for itself.
        return ModelManager.getManager().getModel(getActivity(), modelClass);
    }

    public StatusBarHelper getBarHelper() {
        if (mBarHelper == null) {
            mBarHelper = new StatusBarHelper(this);
        }
        return mBarHelper;
    }

}
