/*
 * Callbacks for the settings screen: load success and failure, pay and order results, WeChat
 * login, name, head image and union, and the app's token.
 */
package com.zenmerix.jiepai.mvp.views;

import android.graphics.Bitmap;

import com.zenmerix.jiepai.bean.PayBean;
import com.zenmerix.jiepai.bean.WXBean;

public interface ISettingActivityViews {
    void onLoadSuccess();

    void onLoadFailed();

    void updatePay(PayBean.Data data);

    void updatePayState(String state);

    void updateWXLoginInfo(WXBean bean);

    void updateWXName(String name);

    void updateHeaderImg(Bitmap bitmap);

    void updateUnion(String union);

    void updateNetToken(String token, String vip, String now_time, String leve_time, String aes_security_key, String name);
}
