/*
 * Every overridden callback only writes its own name to the error log under the tag "jiejie", so a
 * subclass can override just the ones it needs.
 */
package com.zenmerix.jiepai.utils.ad;

import android.util.Log;

import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;

/**
 * Logs each interstitial callback; AdGDTWrapper overrides the ones it acts on.
 */
public class MyUnifiedAdListener implements UnifiedInterstitialADListener {

    @Override
    public void onADReceive() {
        Log.e("jiejie", "onADReceive");
    }

    @Override
    public void onRenderSuccess() {
        Log.e("jiejie", "onRenderSuccess");
    }

    @Override
    public void onADExposure() {
        Log.e("jiejie", "onADExposure");
    }

    @Override
    public void onADClosed() {
        Log.e("jiejie", "onADClosed");
    }
}
