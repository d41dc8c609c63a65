package com.dalvatec.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Input and touch helpers for the record and search pages.
 */
public class EditTextUtils {

    /**
     * Adds filter after the filters the view already has.
     */
    public static void addInputFilter(EditText editText, InputFilter filter) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
        newFilters[filters.length] = filter;
        editText.setFilters(newFilters);
    }

    /**
     * Whether the screen point (rawX, rawY) falls inside the view's bounds on screen.
     */
    public static boolean isTouchInView(View view, float rawX, float rawY) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return rawX >= location[0] && rawX < location[0] + view.getWidth()
                && rawY >= location[1] && rawY < location[1] + view.getHeight();
    }

    /**
     * Opens the system page of this app's details, where its permissions are granted.
     */
    public static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * The "res:" URI the image loader reads a local drawable from, e.g. "res:/2130837504".
     */
    public static Uri resourceUri(int resId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
    }
}
