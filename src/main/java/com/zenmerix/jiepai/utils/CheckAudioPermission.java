/*
 * Reports whether the passed runtime permission string, whichever it is, is already granted to the
 * given context.
 */
package com.zenmerix.jiepai.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class CheckAudioPermission {

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
