/*
 * Keeps the last requested permission list and routes the answers to the host. requestPermission
 * reports at once through onRequestPermissionsResult when every permission is already held.
 * Otherwise it may show a rationale toast and hands the request to a subclass, whose host must
 * pass the system's result back to onRequestPermissionsResult. InActivity and InFragment supply
 * the context, rationale check and request call for an Activity or a support Fragment. Callbacks
 * reach the host only if it implements PermissionCallbacks.
 */
package com.zaltatro.dalvatec.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for one activity or page. The answer to a request comes back through
 * onRequestPermissionsResult, which the host forwards, and goes to the host's
 * onPermissionsGranted / onPermissionsDenied.
 */
public abstract class EasyPermissionsHelper {

    /**
     * 权限申请结果回调
     */
    public interface PermissionCallbacks {
        void onPermissionsGranted(List<String> perms);

        void onPermissionsDenied(List<String> perms);
    }

    /**
     * This code marks requests made by this helper; results arriving with any other code are
     * ignored.
     */
    private static final int REQUEST_CODE = 0x7e5;
    /**
     * The permissions of the last request; hasPermissions() checks these.
     */
    private String[] requested = new String[0];

    protected abstract Context getContext();

    protected abstract Object getHost();

    protected abstract boolean shouldShowRationale(String permission);

    protected abstract void request(String[] permissions, int requestCode);

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty requested list counts as all held, which includes any call made before the first
     * request.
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
     * Permissions already held are reported granted at once; otherwise the system asks, after the
     * rationale when the user has refused before.
     */
    public void requestPermission(String rationale, String... permissions) {
        // Stored before the check so hasPermissions tests exactly this request. The list also
        // stays in place for later hasPermissions calls.
        requested = permissions;
        if (hasPermissions()) {
            // A new int array is all zeros, which equals PERMISSION_GRANTED, so every permission
            // is reported granted without asking the system.
            int[] results = new int[permissions.length];
            onRequestPermissionsResult(REQUEST_CODE, permissions, results);
            return;
        }
        for (String permission : permissions) {
            // At most one toast is shown: the loop stops at the first permission the user has
            // refused before. A null rationale skips the toast entirely.
            if (rationale != null && shouldShowRationale(permission)) {
                Toast.makeText(getContext(), rationale, Toast.LENGTH_LONG).show();
                break;
            }
        }
        // Every permission in the request is passed on, including ones already granted, so they
        // also appear in the result lists.
        request(permissions, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || !(getHost() instanceof PermissionCallbacks)) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is read index by index alongside permissions, so both arrays must have the
        // same length and order.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        PermissionCallbacks callbacks = (PermissionCallbacks) getHost();
        // Each callback fires only with a non-empty list, and a mixed answer fires both, granted
        // first. For example, camera granted and microphone denied gives
        // onPermissionsGranted([camera]) followed by onPermissionsDenied([microphone]).
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(denied);
        }
    }

    public static class InActivity extends EasyPermissionsHelper {
        private final Activity activity;

        public InActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Context getContext() {
            return activity;
        }

        @Override
        protected Object getHost() {
            return activity;
        }

        @Override
        protected boolean shouldShowRationale(String permission) {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }

        @Override
        protected void request(String[] permissions, int requestCode) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static class InFragment extends EasyPermissionsHelper {
        private final Fragment fragment;

        public InFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Context getContext() {
            return fragment.getContext();
        }

        @Override
        protected Object getHost() {
            return fragment;
        }

        @Override
        protected boolean shouldShowRationale(String permission) {
            return fragment.shouldShowRequestPermissionRationale(permission);
        }

        @Override
        protected void request(String[] permissions, int requestCode) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }
}
