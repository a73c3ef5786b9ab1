/*
 * Requests storage read permission from an activity that the constructor stores in a static field,
 * so an instance must be built before the static needPermission is called.
 */
package com.zenmerix.jiepai.utils;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {
    private static Activity mActivity;

    public PermissionUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE; the answer reaches the activity's onRequestPermissionsResult.
     */
    public static void needPermission(int requestCode) {
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }
}
