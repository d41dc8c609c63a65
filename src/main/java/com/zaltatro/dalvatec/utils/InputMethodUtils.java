/*
 * Hides the soft keyboard for an activity or a view and shows it for an EditText, each time asking
 * the InputMethodManager system service to act on a window token or on the focused view.
 */
package com.zaltatro.dalvatec.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 输入法操作封装, 包括显示和收起键盘
 */
public class InputMethodUtils {

    /**
     * 隐藏输入法
     */
    public static void hideKeyboard(Activity activity) {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            // With no focused view, a new View is created only so there is an object to read a
            // token from. It is never attached, so its window token is null.
            currentFocus = new View(activity);
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    /**
     * 隐藏输入法
     *
     * @param view 和输入法相互作用的View对象
     */
    public static void hideKeyboard(View view) {
        // 当前获得焦点的View对象, 目的获得Context对象
        View vg = view.isFocused() ? view : view.findFocus();
        if (vg == null) {
            // Falls back to the given view when neither it nor any descendant has focus.
            vg = view;
        }
        // 通过Context对象获取InputMethodManager对象
        Context context = vg.getContext();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(vg.getWindowToken(), 0);
        }
    }

    /**
     * 显示输入法
     *
     * @param edit 焦点对象
     */
    public static void showKeyboard(EditText edit) {
        // The view is made focusable and given focus first, because showSoftInput acts on the
        // focused view.
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) ContextHolder.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
    }


}
