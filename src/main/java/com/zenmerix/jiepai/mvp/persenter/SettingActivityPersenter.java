/*
 * Results are posted to the main thread through mHandler before any view method runs. The calls
 * chain through their data: the exchange's token and openid feed getWeiXinUserInfo, and the
 * unionid and nickname it returns are what getNetToken sends. JSON replies pass through JsonCall,
 * and only the head image uses a raw callback. getPayState reads an order's state using the app's
 * token.
 */
package com.zenmerix.jiepai.mvp.persenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenmerix.jiepai.bean.WXBean;
import com.zenmerix.jiepai.constant.Constant;
import com.zenmerix.jiepai.mvp.views.ISettingActivityViews;
import com.zenmerix.jiepai.utils.my.NetUtils;
import com.zenmerix.jiepai.utils.my.UserUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat login for SettingActivity: code, then token, then user info, then the app's own token.
 * Every answer reaches the views on the main thread; any failure calls onLoadFailed.
 */
public class SettingActivityPersenter {
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    private final ISettingActivityViews views;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SettingActivityPersenter(ISettingActivityViews views, Context mContext) {
        this.views = views;
        this.mContext = mContext;
    }

    /**
     * Trades the login code for a token; the reply reaches updateWXLoginInfo as a WXBean.
     */
    public void getWeiXinInfo(Context context, String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("appid", Constant.APP_ID);
        map.put("secret", WX_APP_SECRET);
        map.put("code", code);
        map.put("grant_type", "authorization_code");
        NetUtils.getInstance().getDataAsynFromNet("https://api.weixin.qq.com/sns/oauth2/access_token?", map,
                new JsonCall(json -> views.updateWXLoginInfo(new WXBean(json))));
    }

    /**
     * Needs the access token and openid from the exchange's reply.
     */
    public void getWeiXinUserInfo(Context context, String token, String openid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", token);
        map.put("openid", openid);
        NetUtils.getInstance().getDataAsynFromNet("https://api.weixin.qq.com/sns/userinfo?", map,
                new JsonCall(json -> {
                    views.updateWXName(json.optString("nickname"));
                    // The image comes in its own request, so the name and union are sent on
                    // without waiting for it.
                    loadHeaderImg(json.optString("headimgurl"));
                    views.updateUnion(json.optString("unionid"));
                }));
    }

    private void loadHeaderImg(String url) {
        // An empty URL sends no request, and no callback follows.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A raw callback, since the body is image bytes and not JSON.
        NetUtils.getInstance().getDataAsynFromNet(url, null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) {
                // Decoded on the callback thread; a body that is not an image gives a null Bitmap,
                // which is passed on as it is.
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                mHandler.post(() -> views.updateHeaderImg(bitmap));
            }

            @Override
            public void failed(Call call, IOException e) {
                mHandler.post(views::onLoadFailed);
            }
        });
    }

    /**
     * Logs in to the app's server with the WeChat unionid and name; the name is handed back with
     * the result.
     */
    public void getNetToken(String union, String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("union_id", union);
        map.put("name", name);
        NetUtils.getInstance().postDataAsynToNet("https://www.metronome-server.example/api/login/wechat", "", map,
                new JsonCall(json -> {
                    // A missing data object or key throws JSONException, which JsonCall turns into
                    // onLoadFailed.
                    JSONObject data = json.getJSONObject("data");
                    views.updateNetToken(data.getString("token"), data.getString("vip"), data.getString("now_time"),
                            data.getString("leve_time"), data.getString("aes_security_key"), name);
                }));
    }

    public void getPayState(String out_trade_no) {
        HashMap<String, String> map = new HashMap<>();
        map.put("out_trade_no", out_trade_no);
        // Sent with the token that UserUtils holds.
        NetUtils.getInstance().getDataAsynFromNetToken("https://www.metronome-server.example/api/order/state?", UserUtils.getToken(), map,
                new JsonCall(json -> {
                    views.updatePayState(json.getJSONObject("data").getString("state"));
                    // onLoadSuccess comes only after updatePayState has run.
                    views.onLoadSuccess();
                }));
    }

    /**
     * Lets handlers throw JSONException, so the single catch in JsonCall covers both parse and
     * missing-key errors.
     */
    private interface OnJson {
        void onJson(JSONObject json) throws JSONException;
    }

    /**
     * Hands a good JSON answer to the main thread. An answer with WeChat's errcode, or with a code
     * other than 0 from the app's server, or that can't be read, is a failure.
     */
    private class JsonCall implements NetUtils.MyNetCall {
        private final OnJson onJson;

        JsonCall(OnJson onJson) {
            this.onJson = onJson;
        }

        @Override
        public void success(Call call, Response response) throws IOException {
            // The body is read on the callback thread before posting, so the main thread receives
            // only a string.
            String string = response.body().string();
            mHandler.post(() -> {
                try {
                    JSONObject json = new JSONObject(string);
                    // optInt gives 0 when code is absent, so a WeChat reply without errcode
                    // passes; {"errcode":1} and {"code":1} fail, while {"code":0,...} passes.
                    if (json.has("errcode") || json.optInt("code") != 0) {
                        views.onLoadFailed();
                    } else {
                        onJson.onJson(json);
                    }
                } catch (JSONException e) {
                    views.onLoadFailed();
                }
            });
        }

        @Override
        public void failed(Call call, IOException e) {
            // A network failure also reaches the views on the main thread.
            mHandler.post(views::onLoadFailed);
        }
    }
}
