/*
 * Builds a long-duration toast for the given context without showing it; the caller must call
 * show.
 */
package com.zenmerix.jiepai.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static Toast getlongToast(Context context, String msg) {
        return Toast.makeText(context, msg, Toast.LENGTH_LONG);
    }
}
