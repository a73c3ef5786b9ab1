package com.qq.e.ads.interstitial2;

/**
 * Stand-in for the GDT ad SDK's interstitial listener: the callbacks that the stand-in ad makes.
 */
public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onRenderSuccess();

    void onADExposure();

    void onADClosed();
}
