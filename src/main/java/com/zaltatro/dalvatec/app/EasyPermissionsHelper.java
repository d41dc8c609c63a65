package com.zaltatro.dalvatec.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of a page and hands the answer back to it through
 * onPermissionsGranted / onPermissionsDenied.
 */
public abstract class EasyPermissionsHelper {

    public static final int REQUEST_CODE = 0x2110;

    private final List<String> requested = new ArrayList<>();

    protected abstract Context getContext();

    protected abstract void request(String[] permissions, int requestCode);

    protected abstract void onGranted(List<String> perms);

    protected abstract void onDenied(List<String> perms);

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every permission asked for through this helper is held.
     */
    public boolean hasPermissions() {
        for (String permission : requested) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions that are not held yet; those already held are reported granted at
     * once. The rationale is what the page shows the user before asking.
     */
    public void requestPermission(String rationale, String... permissions) {
        List<String> missing = new ArrayList<>();
        List<String> granted = new ArrayList<>();
        for (String permission : permissions) {
            if (!requested.contains(permission)) {
                requested.add(permission);
            }
            if (hasPermission(permission)) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (!granted.isEmpty()) {
            onGranted(granted);
        }
        if (!missing.isEmpty()) {
            request(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            onGranted(granted);
        }
        if (!denied.isEmpty()) {
            onDenied(denied);
        }
    }

    public static class InActivity extends EasyPermissionsHelper {
        private final BaseDalvatecActivity activity;

        public InActivity(BaseDalvatecActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Context getContext() {
            return activity;
        }

        @Override
        protected void request(String[] permissions, int requestCode) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        @Override
        protected void onGranted(List<String> perms) {
            activity.onPermissionsGranted(perms);
        }

        @Override
        protected void onDenied(List<String> perms) {
            activity.onPermissionsDenied(perms);
        }
    }

    public static class InFragment extends EasyPermissionsHelper {
        private final BaseDalvatecPageFragment fragment;

        public InFragment(BaseDalvatecPageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Context getContext() {
            Activity activity = fragment.getActivity();
            return activity != null ? activity : com.zaltatro.dalvatec.utils.ContextHolder.getAppContext();
        }

        @Override
        protected void request(String[] permissions, int requestCode) {
            fragment.requestPermissions(permissions, requestCode);
        }

        @Override
        protected void onGranted(List<String> perms) {
            fragment.onPermissionsGranted(perms);
        }

        @Override
        protected void onDenied(List<String> perms) {
            fragment.onPermissionsDenied(perms);
        }
    }
}
