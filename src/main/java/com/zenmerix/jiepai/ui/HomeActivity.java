/*
 * Main screen: a pager with two tabs switched by two labels, a settings button, a
 * double-back-to-exit guard, and a one-year membership purchase. At creation it refreshes a saved
 * login in the background. It also shows a full-screen video ad to users who are not logged in or
 * are level 1. The purchase runs from the tv_no_ad click through showOrPriceDia, requestPrice,
 * showPriceDialog, requestPayParam and doAliPay. It then returns through PayHandler to
 * payOrderSuccess, which logs in again so the stored level reflects the payment. These steps share
 * myPrice and the login state kept in UserUtils.
 */
package com.zenmerix.jiepai.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.githang.statusbar.StatusBarCompat;
import com.zenmerix.jiepai.R;
import com.zenmerix.jiepai.adapter.HomePagerAdapter;
import com.zenmerix.jiepai.constant.Constant;
import com.zenmerix.jiepai.customview.NoScrollViewPager;
import com.zenmerix.jiepai.fragments.JpqFragment;
import com.zenmerix.jiepai.manager.BaseApplication;
import com.zenmerix.jiepai.mvp.persenter.HomeActivityPersenter;
import com.zenmerix.jiepai.mvp.views.IHomeActivityViews;
import com.zenmerix.jiepai.pay.PayResult;
import com.zenmerix.jiepai.ui.nv.MeiHomeFragment;
import com.zenmerix.jiepai.utils.AudioUtil;
import com.zenmerix.jiepai.utils.CheckAudioPermission;
import com.zenmerix.jiepai.utils.LongLightUtils;
import com.zenmerix.jiepai.utils.PermissionUtils;
import com.zenmerix.jiepai.utils.SharedPreferencesUtils;
import com.zenmerix.jiepai.utils.SystemUtil;
import com.zenmerix.jiepai.utils.ToastUtils;
import com.zenmerix.jiepai.utils.ad.AdGDTWrapper;
import com.zenmerix.jiepai.utils.my.DialogUtils;
import com.zenmerix.jiepai.utils.my.NetUtils;
import com.zenmerix.jiepai.utils.my.UserUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener,IHomeActivityViews {

    private HomeActivityPersenter homeActivityPersenter;
    private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.
    /**
     * Holds the time of the last back press that showed the toast. It is 0 until then, so the
     * first press never exits.
     */
    private long mBackPressed;

    @BindView(R.id.activity_home_tutorial)
    TextView tutorial;
    @BindView(R.id.activity_home_jpq)
    TextView jpq;
    @BindView(R.id.activity_home_gj)
    TextView gj;
    @BindView(R.id.activity_home_view_pager)
    NoScrollViewPager mPager;
    @BindView(R.id.activity_home_setting)
    ImageView setting;
    @BindView(R.id.activity_home_permission_all)
    LinearLayout permissionAll;
    @BindView(R.id.activity_home_permission_start)
    TextView start;

    private List<Fragment> fragments;
    private HomePagerAdapter mAdapter;

    private JpqFragment jpqFragment;
    private MeiHomeFragment meiHomeFragment;
    private TextView tvNoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        tvNoAd = findViewById(R.id.tv_no_ad);

        LongLightUtils.keepScreenLongLight(this,true);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.common_light_red),false);
        ButterKnife.bind(this);
        initView();
        initData();

        // Visibility is decided once here from the current connection. The click handler checks
        // again and hides the button if the connection has since dropped.
        if (isNetworkAvailable()) {
            tvNoAd.setVisibility(View.VISIBLE);
        } else {
            tvNoAd.setVisibility(View.INVISIBLE);
        }
        tvNoAd.setOnClickListener(v -> {
            if (!isNetworkAvailable()) {
                tvNoAd.setVisibility(View.INVISIBLE);
                return;
            }
            // Logged-in users go straight to the price and payment dialog, and others are sent to
            // LoginActivity.
            if (UserUtils.getIsLogin()) {
                showOrPriceDia();
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        });
    }

    /**
     * Reuses the cached price after the first successful request, so only the first tap makes a
     * network call. If that request fails, myPrice stays null and the next tap asks again.
     */
    public void showOrPriceDia() {
        if (TextUtils.isEmpty(myPrice)) {//无价格时先去请求
            requestPrice();
        } else {
            showPriceDialog();
        }
    }

    private void initData() {
        // requestLogin runs asynchronously, so the ad check below reads the level saved by an
        // earlier session, not the one this login returns.
        if (UserUtils.getIsLogin() && !TextUtils.isEmpty(UserUtils.getOpen_id())) {
            requestLogin(UserUtils.getOpen_id());
        }
        Log.e("jiejie", "======" + !UserUtils.getIsLogin() + "   ==" + UserUtils.getLevel());
        if (!UserUtils.getIsLogin() || UserUtils.getLevel() == 1) {
            Log.e("jiejie", "====广告展示");
            loadFullScreenVideoAd();
        }
    }

    protected void loadAd() {
        System.out.println("@@@@@@@@@@@@@@@loadAd");
    }

    public boolean hasStoragePermission() {
        return CheckAudioPermission.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void initPerssion() {
        // A denial recorded in onRequestPermissionsResult stops any further prompt. Below API 23,
        // nothing is asked.
        if (!SharedPreferencesUtils.getBooleanData(this, Constant.PERMISSION_REFUSE, false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                new PermissionUtils(this);
                PermissionUtils.needPermission(200);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of grantResults decides. A granted first permission clears
        // first_enter, and anything else, including a cancelled request, is saved as
        // PERMISSION_REFUSE so initPerssion stops asking.
        switch (requestCode) {
            case 200: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SharedPreferencesUtils.saveBooleanData(this, "first_enter", false);
                } else {
                    SharedPreferencesUtils.saveBooleanData(this, Constant.PERMISSION_REFUSE, true);
                    Log.i("用户不同意权限", "user denied the permission!");
                }
                return;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(hasStoragePermission()) {
            permissionAll.setVisibility(View.GONE);
        }else {
            permissionAll.setVisibility(View.GONE);
        }
    }


    /**
     * This is static and uses the application context from BaseApplication, so it works without an
     * activity but needs the application's onCreate to have run.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return info.getState() == NetworkInfo.State.CONNECTED;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys are only logged here. The event still goes to super, so the system changes
        // the volume as usual.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    int volume = AudioUtil.getInstance(this).getMediaVolume();
                    System.out.println("#######################KEYCODE_VOLUME_UP:" + volume);
                    break;
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    int volume = AudioUtil.getInstance(this).getMediaVolume();
                    System.out.println("#######################KEYCODE_VOLUME_DOWN:" + volume);
                    break;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms stores 10000. A second press at 11500 exits, since 12000 >
        // 11500, while one at 12500 shows the toast again and restarts the window.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            finish();
        } else {
            Toast.makeText(getBaseContext(), "再次点击返回键退出", Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }
    }


    private void initView() {
        homeActivityPersenter = new HomeActivityPersenter(this, this);
        jpqFragment = new JpqFragment();
        meiHomeFragment = new MeiHomeFragment();
        setting.setOnClickListener(this);
        start.setOnClickListener(this);

        fragments = new ArrayList<>();
        fragments.add(jpqFragment);
        fragments.add(meiHomeFragment);
        // A limit of 4 is more than the two pages, so neither fragment is torn down when the other
        // tab is shown.
        mPager.setOffscreenPageLimit(4);
        mAdapter = new HomePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mAdapter.setData(fragments);
        mPager.setCurrentItem(0, false);
        jpq.setSelected(true);
        // Both tab listeners set both labels, so only one label is selected at a time and it
        // matches the pager page.
        jpq.setOnClickListener(view -> {
            jpq.setSelected(true);
            gj.setSelected(false);
            mPager.setCurrentItem(0, false);
        });
        gj.setOnClickListener(view -> {
            jpq.setSelected(false);
            gj.setSelected(true);
            mPager.setCurrentItem(1, false);
        });

    }

    @Override
    public void onClick(View view) {
        // permission_start opens this app's system settings page, so denied permissions can be
        // granted by hand there.
        switch (view.getId()) {
            case R.id.activity_home_permission_start:
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                break;
            case R.id.activity_home_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }


    @Override
    public void showAd(boolean isLogin) {
        SystemUtil.print("@@@@@@@@@@@@@@@@@@showAd:" + isLogin);
        if (isLogin) {
            loadAd();
        }
    }


    /**
     * Holds the price text from the server, cached after the first successful requestPrice. It is
     * written in the network callback and read when the dialog is built.
     */
    public String myPrice = null;

    private void requestPrice() {
        // Fetches the price for level 14 with the saved token. Code 0 stores data.money and opens
        // the dialog, code 401 marks the user logged out, and a failure or unparsable body leaves
        // myPrice unset with no message to the user.
        NetUtils.getInstance().getDataAsynFromNetToken("https://www.metronome-server.example/api/user/level_info_new?level_id=14", UserUtils.getToken(), null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String string = response.body().string();
                Log.e("jiejie", "success===" + string);

                JSONObject mObject = null;
                try {
                    mObject = new JSONObject(string);
                    if (mObject.optInt("code") == 0) {
                        myPrice = mObject.getJSONObject("data").getString("money");
                        showPriceDialog();
                    } else if (mObject.optInt("code") == 401) {
                        UserUtils.setLoginStatue(false);
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                Log.e("jiejie", "failed===");


            }
        });
    }

    private void showPriceDialog() {
        // The caller may be a network callback, so the dialog is built and shown on the UI thread.
        // Type 1 from the dialog starts payment, and other types do nothing.
        runOnUiThread(() -> {
            DialogUtils.createPayTipDialog(myPrice, type -> {
                if (type == 1) {
                    startPay();
                }
            }).show(this);
        });

    }

    private void startPay() {
        requestPayParam();


    }


    /**
     * Creates an order for level 14 lasting 366 days. On code 0 the data.body string is the order
     * string that doAliPay hands to PayTask, and on 401 the user is marked logged out.
     */
    private void requestPayParam() {
        HashMap<String, String> map = new HashMap<>();
        map.put("level_id", "14");
        map.put("mch_id", "14");
        map.put("title", "节拍器一年会员");
        map.put("day", "366");
        NetUtils.getInstance().postDataAsynToNet("https://www.metronome-server.example/api/order/add_alipay", UserUtils.getToken(), map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.e("jiejie", "支付宝返回" + string);
                JSONObject mObject = null;
                String pay = "";
                try {
                    mObject = new JSONObject(string);
                    if (mObject.optInt("code") == 0) {
                        pay = mObject.getJSONObject("data").optString("body");
                        doAliPay(pay);
                    } else if (mObject.optInt("code") == 401) {
                        UserUtils.setLoginStatue(false);
                    }
                } catch (JSONException e) {
                    Log.e("jiejie", e.toString());

                }
            }

            @Override
            public void failed(Call call, IOException e) {
                Log.e("jiejie", "111111111" + e.toString());
            }
        });
    }

    private void requestLogin(String openId) {
        Log.e("jiejie登录数据==", openId);
        long timestamp = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        // The sign is the lowercase MD5 of open id, timestamp and a fixed string in that order.
        // The same timestamp is sent with it, so changing the order or format of any part changes
        // the sign.
        String key = openId + timestamp + "YOUR_SIGN_SALT";
        String sign = UserUtils.getMd5Code(key).toLowerCase();
        map.put("open_id", openId);
        map.put("nickname", UserUtils.getRundom());
        map.put("sign", sign);
        map.put("timestamp", "" + timestamp);
        NetUtils.getInstance().getDataAsynFromNet("https://www.metronome-server.example/api/login/index?", map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = response.body().string();
                JSONObject mObject = null;
                try {
                    mObject = new JSONObject(string);
                    Log.e("jiejie登录数据==", "code=" + mObject.optInt("code"));
                    // Code 0 stores token, level, user id and end time in UserUtils, and code 401
                    // or 1 marks the user logged out. Any other code, or a network failure, leaves
                    // the earlier login state as it was.
                    if (mObject.optInt("code") == 0) {
                        UserUtils.setLoginStatue(true);
                        UserUtils.saveToken(mObject.getString("token"));
                        UserUtils.saveLevel(mObject.getJSONObject("data").optInt("level"));
                        UserUtils.saveUserID(mObject.getJSONObject("data").optString("id"));
                        UserUtils.saveUserOpenTime(mObject.getJSONObject("data").optString("end_time"));
                    } else if (mObject.optInt("code") == 401 || mObject.optInt("code") == 1) {
                        UserUtils.setLoginStatue(false);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failed(Call call, IOException e) {
                Log.e("jiejie", "111111111" + e.toString());
            }
        });
    }

    /**
     * Created along with the activity on the main thread, so its messages are handled on the main
     * looper.
     */
    private PayHandler mHandler = new PayHandler(this);

    /**
     * Static and holding only a weak reference, so a pending payment result does not keep a
     * finished activity in memory. If the activity is gone, the result is dropped, toasts
     * included.
     */
    private static class PayHandler extends Handler {
        private final WeakReference<HomeActivity> activity;

        private PayHandler(HomeActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            final HomeActivity subActivity = activity.get();
            if (msg.what == 1 && subActivity != null) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // Status 9000 leads to payOrderSuccess, 6001 shows a cancel toast, and every other
                // status shows a failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    subActivity.payOrderSuccess();
                } else {
                    if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtils.getInstance().showToast("取消付款");
                    } else {
                        ToastUtils.getInstance().showToast("付款失败");
                    }
                }
            }
        }
    }

    private void doAliPay(String pay) {
        // payV2 blocks until the payment flow ends, so it runs on a new thread. The result map
        // goes back to the main thread through mHandler with what = 1.
        Runnable payRunnable = () -> {
            PayTask payTask = new PayTask(HomeActivity.this);
            Map<String, String> result = payTask.payV2(pay, true);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void payOrderSuccess() {
        ToastUtils.getInstance().showToast("付款成功");
        // Logging in again refreshes the level saved in UserUtils, which initData reads to decide
        // on ads at the next start.
        if (UserUtils.getIsLogin() && !TextUtils.isEmpty(UserUtils.getOpen_id())) {
            requestLogin(UserUtils.getOpen_id());
        }
    }

    private void loadFullScreenVideoAd() {
        AdGDTWrapper.getInstance().loadFullScreenVideoAd(this);
    }
}
