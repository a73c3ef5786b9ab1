/*
 * Two callbacks: one for a service link and one for a privacy link.
 */
package com.zenmerix.jiepai.interfaces;

public interface SpannerListener {
    void onServiceClick();

    void onYinSiClick();
}
