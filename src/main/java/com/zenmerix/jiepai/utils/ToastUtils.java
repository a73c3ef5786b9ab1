/*
 * One shared instance shows short toasts through the application context, so callers need no
 * activity of their own.
 */
package com.zenmerix.jiepai.utils;

import android.widget.Toast;

import com.zenmerix.jiepai.manager.BaseApplication;

public class ToastUtils {
    private static final ToastUtils mInstance = new ToastUtils();

    public static ToastUtils getInstance() {
        return mInstance;
    }

    public void showToast(String msg) {
        Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
