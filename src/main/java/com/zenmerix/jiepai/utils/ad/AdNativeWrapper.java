/*
 * Holds two id constants and a lazily created single instance, and has no other behavior.
 */
package com.zenmerix.jiepai.utils.ad;

public class AdNativeWrapper {
    private static final String adAppId = "YOUR_NATIVE_APP_ID";
    private static final String adAppFullScreenVideoId = "YOUR_NATIVE_FULL_SCREEN_VIDEO_ID";

    private AdNativeWrapper() {
    }

    private static AdNativeWrapper mAdWrapper;

    /**
     * Creates the instance under a class lock on the first call and returns that same object on
     * every later call.
     */
    public static AdNativeWrapper getInstance() {
        if (mAdWrapper == null) {
            synchronized (AdNativeWrapper.class) {
                if (mAdWrapper == null) {
                    mAdWrapper = new AdNativeWrapper();
                }
            }
        }

        return mAdWrapper;
    }

}
