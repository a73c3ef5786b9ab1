package com.zenmerix.jiepai.utils;

import android.app.Activity;
import android.view.WindowManager;

public class LongLightUtils {

    /**
     * Keeps the screen on while the activity shows, or lets it sleep again.
     */
    public static void keepScreenLongLight(Activity activity, boolean isOpenLight) {
        if (isOpenLight) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
