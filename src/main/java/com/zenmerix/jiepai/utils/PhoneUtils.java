package com.zenmerix.jiepai.utils;

import android.content.Context;
import android.content.res.Resources;

public class PhoneUtils {

    /**
     * Height of the system navigation bar in px, 0 when the system names none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
