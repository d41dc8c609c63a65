/*
 * A RelativeLayout that serves as a LifecycleOwner by passing window events to a LifecycleHelper
 * built on itself: attaching or becoming visible calls onResume, and detaching or hiding calls
 * onPause. initLifecycle and stopLifecycle let the host drive the same helper by hand.
 */
package com.dalvatec.app_framework.lifecycleComponent;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvatec.app_framework.LifecycleHelper;

public class LifecycleRelativeLayout extends RelativeLayout implements LifecycleOwner {
    private final LifecycleHelper lifecycleHelper;


    public LifecycleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        lifecycleHelper = new LifecycleHelper(this);
    }

    public LifecycleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        lifecycleHelper = new LifecycleHelper(this);
    }

    public LifecycleRelativeLayout(Context context) {
        super(context);
        lifecycleHelper = new LifecycleHelper(this);
    }

    /**
     * Calls onCreate before onResume. Within this class this is the only path to onCreate, since
     * the window callbacks only resume or pause.
     */
    public void initLifecycle() {
        lifecycleHelper.onCreate();
        lifecycleHelper.onResume();
    }

    public void stopLifecycle() {
        lifecycleHelper.onPause();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleHelper.getLifecycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        lifecycleHelper.onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lifecycleHelper.onPause();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any value other than VISIBLE, whether INVISIBLE or GONE, pauses.
        if (visibility == View.VISIBLE) {
            lifecycleHelper.onResume();
        } else {
            lifecycleHelper.onPause();
        }
    }
}
