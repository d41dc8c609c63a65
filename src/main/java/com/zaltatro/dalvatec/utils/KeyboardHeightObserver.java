/*
 * Infers on-screen keyboard state from layout passes of the activity's content view. Each global
 * layout measures the window's visible frame height. When it differs from the last reading, a gap
 * over a quarter of the root height counts as open: the target view is shifted up by the gap minus
 * the status bar and the listener hears true. Otherwise the translation is reset and the listener
 * hears false. attach keeps no reference; the instance stays reachable through the tree-observer
 * registration.
 */
package com.zaltatro.dalvatec.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardHeightObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    private final FrameLayout contentView;
    private final KeyboardListener keyboardListener;
    private final View targetView;
    /**
     * Starts at 0, so the first layout pass always runs the check, unless the visible height is
     * itself 0.
     */
    private int previousVisibleHeight;

    public interface KeyboardListener {
        void onKeyboardChanged(boolean open);
    }

    public static void attach(Activity activity, View targetView, KeyboardListener listener) {
        new KeyboardHeightObserver(activity, targetView, listener);
    }

    private KeyboardHeightObserver(Activity activity, View targetView, KeyboardListener listener) {
        this.contentView = activity.findViewById(android.R.id.content);
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.targetView = targetView;
        this.keyboardListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        checkKeyboard();
    }

    private void checkKeyboard() {
        final int visibleHeight = getVisibleHeight();

        // Any change of visible height fires, not only open/closed flips, so the listener can
        // receive true twice in a row when the keyboard resizes.
        if (visibleHeight != this.previousVisibleHeight) {
            final int screenHeight = this.contentView.getRootView().getHeight();
            final int keyboardHeight = screenHeight - visibleHeight;

            // Example: root 1920, visible 1100 gives a gap of 820, above 480, so it counts as
            // open; with a 60 px status bar the target moves by -760. A visible height of 1850
            // gives a gap of 70, so it counts as closed.
            if (keyboardHeight > screenHeight / 4) {
                // Keyboard potentially visible
                final int statusBarHeight = BarUtils.getStatusBarHeight(ContextHolder.getAppContext());
                int delta = keyboardHeight - statusBarHeight;
                if (targetView != null) {
                    targetView.setTranslationY(- delta);
                    // auto resize when keyboard show
                    targetView.requestLayout();
                }
                if (this.keyboardListener != null) {
                    this.keyboardListener.onKeyboardChanged(true);
                }
            } else {
                // Keyboard definitely invisible
                if (targetView != null) {
                    targetView.setTranslationY(0);
                    // auto resize when keyboard dismiss
                    targetView.requestLayout();
                }
                if (this.keyboardListener != null) {
                    this.keyboardListener.onKeyboardChanged(false);
                }
            }
            this.previousVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {
        final Rect r = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(r);
        // Height of the visible window frame, which shrinks when something covers the bottom of
        // the window.
        return r.bottom - r.top;
    }
}
