/*
 * Wraps the GDT ad SDK in one lazily created shared instance. initAdSdk registers the app id,
 * starts the SDK and records in isInitSDK whether the asynchronous start succeeded.
 * loadFullScreenVideoAd builds an unified interstitial ad for the given activity, loads it, and
 * shows it itself once rendering succeeds. Only one interstitial is held at a time, since each
 * load first closes and destroys the previous one.
 */
package com.zenmerix.jiepai.utils.ad;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.comm.managers.GDTAdSdk;
import com.zenmerix.jiepai.manager.BaseApplication;

public class AdGDTWrapper {

    private static final String adAppId = "YOUR_GDT_APP_ID";
    private static final String adAppFullScreenVideoId = "YOUR_GDT_INTERSTITIAL_POS_ID";
    /**
     * Written only from the SDK start callbacks, so it stays false until onStartSuccess runs and
     * returns to false on a failed start.
     */
    public boolean isInitSDK = false;
    private UnifiedInterstitialAD iad;

    private AdGDTWrapper() {
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile AdGDTWrapper mAdWrapper;

    public static AdGDTWrapper getInstance() {
        if (mAdWrapper == null) {
            synchronized (AdGDTWrapper.class) {
                if (mAdWrapper == null) {
                    mAdWrapper = new AdGDTWrapper();
                }
            }
        }

        return mAdWrapper;
    }

    public void initAdSdk() {
        GDTAdSdk.initWithoutStart(BaseApplication.getInstance(), adAppId);
        // Start reports through the listener rather than by return value, so callers cannot rely
        // on isInitSDK right after this call.
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                isInitSDK = true;
                Log.e("jiejie", "广告初始化成功");
            }

            @Override
            public void onStartFailed(Exception e) {
                isInitSDK = false;
                Log.e("jiejie", "广告初始化失败" + e.toString());
            }
        });
    }

    public void loadFullScreenVideoAd(Activity activity) {
        // Releases the previous ad before a new one replaces it, so an earlier ad cannot still
        // show or keep its activity.
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        iad = new UnifiedInterstitialAD(activity, adAppFullScreenVideoId, new MyUnifiedAdListener() {
            @Override
            public void onRenderSuccess() {
                super.onRenderSuccess();
                // Shows the ad only if it is still valid when rendering finishes, so the ad
                // appears without a separate show call.
                if (iad.isValid()) {
                    iad.show();
                }
            }
        });

        VideoOption option = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(1)
                .build();
        iad.setVideoOption(option);

        // Restricts which video ads are accepted to lengths between 10 and 60.
        iad.setMinVideoDuration(10);
        iad.setMaxVideoDuration(60);
        iad.loadAD();
    }
}
