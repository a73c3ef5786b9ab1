/*
 * Signs a user in with QQ and then with the app's own server, but only after the agreement
 * checkbox is ticked. The chain runs from the button click to the Tencent login, then
 * loginListener, initOpenidAndToken, a QQ user-info request, mHandler, and finally requestLogin.
 * That last step posts a signed request and, on success, stores session data and closes the
 * screen. The openId field saved during the token step is what the handler later sends, so the
 * info step depends on that step having succeeded. A progress dialog held in mDialog covers only
 * the server request.
 */
package com.zenmerix.jiepai.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zenmerix.jiepai.R;
import com.zenmerix.jiepai.constant.Constant;
import com.zenmerix.jiepai.customview.CustomProgress;
import com.zenmerix.jiepai.utils.SharedPreferencesUtils;
import com.zenmerix.jiepai.utils.ToastUtils;
import com.zenmerix.jiepai.utils.my.NetUtils;
import com.zenmerix.jiepai.utils.my.UserUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：qq登录页面
 */

public class LoginActivity extends AppCompatActivity {
    private Button btnLogin;
    /**
     * Static, so the instance created in the latest onCreate is the one every reader of
     * LoginActivity.mTencent sees.
     */
    public static Tencent mTencent;
    private CheckBox mCheckBox;
    /**
     * Filled by initOpenidAndToken; openId is read again later by mHandler when it calls
     * requestLogin.
     */
    private String token, expires_in, openId;
    private CustomProgress mDialog;
    private UserInfo mInfo;//qq的个人信息类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main_gray), false);
        btnLogin = findViewById(R.id.btnQQLogin);
        mCheckBox = findViewById(R.id.checkbox);

        /**
         * 初始化 mTencent
         * 参数一：AppID 腾讯平台对应的 AppID
         * 参数二：上下文 context
         */
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);


        btnLogin.setOnClickListener(view -> {
            onClickLogin();
        });
        findViewById(R.id.activity_text_back).setOnClickListener(view -> {
            this.finish();
        });
        // Both policy links open TextWebViewActivity with the same url; only the type extra (0 or
        // 1) and the title differ.
        findViewById(R.id.tv_login_user).setOnClickListener(view -> {
            Intent intent = new Intent(this, TextWebViewActivity.class);
            intent.putExtra("url", Constant.yinSiUrl);
            intent.putExtra("type", 0);
            intent.putExtra("title", "隐私政策");
            startActivity(intent);
        });

        findViewById(R.id.tv_login_yin).setOnClickListener(view -> {
            Intent intent = new Intent(this, TextWebViewActivity.class);
            intent.putExtra("url", Constant.yinSiUrl);
            intent.putExtra("type", 1);
            intent.putExtra("title", "用户协议");
            startActivity(intent);
        });

    }


    /**
     * qq 登录
     */
    private void onClickLogin() {
        // Nothing is sent to QQ until the user ticks the agreement box; the toast tells them why.
        if (!mCheckBox.isChecked()) {
            ToastUtils.getInstance().showToast("请先阅读并同意用户协议和隐私政策");
            return;
        }
        if (mTencent != null) {
            // The result of this login comes back through onActivityResult, which forwards it to
            // loginListener.
            mTencent.login(this, "all", loginListener);
        }
    }

    /**
     * qq的登录回调
     */
    IUiListener loginListener = new IUiListener() {
        @Override
        public void onError(UiError e) {
            //如果失败，记录日志
            Log.e("jiejie", "onError" + e.errorMessage);
        }

        @Override
        public void onCancel() {
            //如果取消，记录日志
            Log.e("jiejie", "onCancel");
        }

        /**
         * 如果登录成功，回调登录的获得到的数据
         */
        @Override
        public void onComplete(Object o) {
            // Success hands the JSON to initOpenidAndToken; errors and cancels are only logged, so
            // the screen stays open with no message.
            initOpenidAndToken((JSONObject) o);
        }
    };

    /**
     * 拿到qq登录成功后获取的token和openid
     *
     * @param jsonObject
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            // getString throws if a key is missing; the catch below swallows it and the chain
            // stops here.
            token = jsonObject.getString("access_token");
            expires_in = jsonObject.getString("expires_in");
            openId = jsonObject.getString("openid");
            // All three values must be non-empty before anything is stored or the user-info step
            // begins.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires_in)
                    && !TextUtils.isEmpty(openId)) {
                SharedPreferencesUtils.saveStringData(this, Constant.QQTOKEN, token);
                SharedPreferencesUtils.saveStringData(this, Constant.EXPIRESIN, expires_in);
                SharedPreferencesUtils.saveStringData(this, Constant.OPENID, openId);
                // The token and openid go onto mTencent first because updateUserInfo checks
                // isSessionValid and builds UserInfo from getQQToken.
                mTencent.setAccessToken(token, expires_in);
                mTencent.setOpenId(openId);
                updateUserInfo(mTencent, this);
            } else
                Log.e("jiejie", "没有数据");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录请求  设置 登录状态   存储本地登录过后的信息
     *
     * @param unionId
     */
    private void requestLogin(String unionId) {
        showProgressDialog();
        long timStamp = System.currentTimeMillis();
        HashMap<String, String> mapPra = new HashMap<>();
        // The sign is the MD5 of id, timestamp and salt joined as text, then lowercased; for id
        // "abc" and timestamp T it hashes "abc" + T + salt, and the same T is sent as the
        // timestamp parameter.
        String tempSign = unionId + timStamp + "YOUR_SIGN_SALT";
        String sign = UserUtils.getMd5Code(tempSign).toLowerCase();
        mapPra.put("open_id", unionId);
        // The nickname sent is UserUtils.getRundom(), not the QQ nickname saved by the handler.
        mapPra.put("nickname", UserUtils.getRundom());
        mapPra.put("sign", sign);
        mapPra.put("timestamp", timStamp + "");
        NetUtils.getInstance().getDataAsynFromNet("https://www.app.example/api/login/index?", mapPra, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // All UI work below goes through runOnUiThread, so this callback is treated as
                // running off the main thread.
                String result = response.body().string();
                Log.e("jiejie登录数据==", "response received");
                try {
                    JSONObject object = new JSONObject(result);
                    // Only code 0 counts as success; token and the data object are then required,
                    // and a missing one lands in the JSONException branch.
                    if (object.optInt("code") == 0) {
                        //保存登录状态
                        UserUtils.setLoginStatue(true);
                        //保存openid
                        UserUtils.saveOpen_id(unionId);
                        //保存token
                        UserUtils.saveToken(object.getString("token"));
                        //用户等级
                        UserUtils.saveLevel(object.getJSONObject("data").optInt("level"));
                        //保存用户的id
                        UserUtils.saveUserID(object.getJSONObject("data").optString("id"));
                        //保存结束时间
                        UserUtils.saveUserOpenTime(object.getJSONObject("data").optString("end_time"));

                        runOnUiThread(() -> {
                            closeProgressDialog();
                            ToastUtils.getInstance().showToast("登录成功");
                            LoginActivity.this.finish();
                        });
                    } else {
                        loginFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure clears the login status, while a non-zero code leaves it
                    // unchanged.
                    UserUtils.setLoginStatue(false);
                    loginFailed();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                Log.e("jiejie", "111111111" + e.toString());
                loginFailed();
            }
        });
    }

    private void loginFailed() {
        // Closes the dialog and shows the toast on the main thread, since callers run inside
        // network callbacks.
        runOnUiThread(() -> {
            closeProgressDialog();
            ToastUtils.getInstance().showToast("登录失败");
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are passed to the SDK, which delivers the result to
        // loginListener; others go straight to super.
        if (requestCode == 11101
                || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * qq 获取个人信息的回调
     */
    public void updateUserInfo(Tencent mTencent, Context mContext) {
        // Without a valid session nothing is requested and the chain ends silently.
        if (mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    Log.e("jiejie", "info onComplete==" + e.errorMessage);

                }

                @Override
                public void onComplete(final Object response) {
                    Log.e("jiejie", "info onComplete==" + response.toString());
                    // Posting to mHandler makes handleMessage run on the thread that created the
                    // handler, which is this activity's main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.obj = response;
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                        }
                    }.start();

                }

                @Override
                public void onCancel() {
                }
            };
            mInfo = new UserInfo(mContext, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }

    /**
     * Created during activity construction, so it is bound to the main thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                JSONObject response = (JSONObject) msg.obj;
                // A response without nickname ends the flow with no message and no server login.
                if (response.has("nickname")) {
                    try {
                        String nickName = response.getString("nickname");
                        // figureurl_qq_2 is also required; if it is missing, the JSONException
                        // skips requestLogin.
                        String iconUrl = response.getString("figureurl_qq_2");
                        UserUtils.saveUserName(nickName);
                        UserUtils.saveUserImg(iconUrl);
                        // Uses the openId field set in initOpenidAndToken, which is why this step
                        // must come after it.
                        requestLogin(openId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public void showProgressDialog() {
        // Any dialog still held is closed first, so mDialog never refers to more than one.
        closeProgressDialog();
        mDialog = CustomProgress.show(this, getResources().getString(R.string.progress_content),
                true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A user cancel only clears the reference; nothing cancels the request, so
                        // its callback still runs and may toast and finish.
                        mDialog = null;
                    }
                });
    }

    public void closeProgressDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.dismiss();
            // Cleared even when the dialog is already hidden, so a second call finds null and
            // returns.
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing here keeps a shown dialog from outliving its window when the activity is
        // destroyed mid-request.
        closeProgressDialog();
    }
}
