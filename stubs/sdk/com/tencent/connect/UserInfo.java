package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in SDK's user info call (a sign-in service, not served here): it answers
 * on the main thread with a nickname made from the session's open id and no avatar.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!token.isSessionValid()) {
                listener.onError(new UiError(100030, "session invalid", null));
                return;
            }
            try {
                String openId = token.getOpenId();
                listener.onComplete(new JSONObject().put("ret", 0)
                        .put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)))
                        .put("figureurl_qq_2", ""));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", e.getMessage()));
            }
        });
    }
}
