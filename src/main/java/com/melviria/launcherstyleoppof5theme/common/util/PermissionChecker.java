package com.melviria.launcherstyleoppof5theme.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

/**
 * Runtime permissions. A request keeps its callback under its request code until the activity
 * hands the result back through onRequestPermissionsResult.
 */
public class PermissionChecker {

    public interface Callback {
        void onResult(String[] permissions, int[] grantResults);
    }

    private static PermissionChecker instance;

    private final SparseArray<Callback> callbacks = new SparseArray<Callback>();

    public static synchronized PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below Android 6 permissions are granted at install, so the callback hears the current state
     * at once.
     */
    public void requestPermissions(Activity activity, int requestCode, Callback callback,
            String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = hasPermission(activity, permissions[i]) ? PackageManager.PERMISSION_GRANTED
                        : PackageManager.PERMISSION_DENIED;
            }
            callback.onResult(permissions, results);
            return;
        }
        callbacks.put(requestCode, callback);
        activity.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Callback callback = callbacks.get(requestCode);
        if (callback != null) {
            callbacks.remove(requestCode);
            callback.onResult(permissions, grantResults);
        }
    }
}
