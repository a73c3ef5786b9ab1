/*
 * Lets the home screen show an ad for a given login state.
 */
package com.zenmerix.jiepai.mvp.views;

public interface IHomeActivityViews {
    void showAd(boolean isLogin);
}
