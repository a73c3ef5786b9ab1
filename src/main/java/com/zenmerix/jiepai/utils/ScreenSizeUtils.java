/*
 * Returns the display's pixel width and height, read from the application context's display
 * metrics.
 */
package com.zenmerix.jiepai.utils;

import android.util.DisplayMetrics;

import com.zenmerix.jiepai.manager.BaseApplication;

public class ScreenSizeUtils {

    /**
     * {width, height} in px.
     */
    public static int[] getScreenSize() {
        DisplayMetrics dm = BaseApplication.getContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
