/*
 * Settings screen that shows the signed-in user's avatar, name and account details, lets the user
 * step a stored integer between 40 and 240, opens the policy texts, and drives a WeChat login. The
 * login runs in asynchronous steps. loginWeiXin sends an auth request through the WeChat API. The
 * result comes back as a MessageEvent on the main thread through EventBus, and eventMessage passes
 * its code to SettingActivityPersenter. The presenter calls back into updateWXLoginInfo,
 * updateUnion and updateNetToken, and each of these stores values in SharedPreferences or starts
 * the next presenter request. setUserInfo rebuilds the account area from UserUtils on every resume
 * and after logout or account cancellation.
 */
package com.zenmerix.jiepai.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.githang.statusbar.StatusBarCompat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenmerix.jiepai.R;
import com.zenmerix.jiepai.bean.MessageEvent;
import com.zenmerix.jiepai.bean.PayBean;
import com.zenmerix.jiepai.bean.WXBean;
import com.zenmerix.jiepai.constant.Constant;
import com.zenmerix.jiepai.customview.CustomProgress;
import com.zenmerix.jiepai.mvp.persenter.SettingActivityPersenter;
import com.zenmerix.jiepai.mvp.views.ISettingActivityViews;
import com.zenmerix.jiepai.utils.LongLightUtils;
import com.zenmerix.jiepai.utils.SharedPreferencesUtils;
import com.zenmerix.jiepai.utils.StatusBarUtils;
import com.zenmerix.jiepai.utils.SystemUtil;
import com.zenmerix.jiepai.utils.ToastUtil;
import com.zenmerix.jiepai.utils.my.DialogUtils;
import com.zenmerix.jiepai.utils.my.UserUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, ISettingActivityViews {
    /**
     * Public and static, so the value outlives this instance; loginWeiXin overwrites it with a
     * fresh random UUID on each auth request.
     */
    public static  String uuid;
    @BindView(R.id.activity_setting_back)
    LinearLayout back;
    @BindView(R.id.activity_setting_number)
    TextView number;
    @BindView(R.id.activity_setting_down)
    TextView down;
    @BindView(R.id.activity_setting_up)
    TextView up;
    @BindView(R.id.activity_setting_yinsi)
    LinearLayout yinsi;
    @BindView(R.id.activity_setting_zx)
    LinearLayout zx;
    @BindView(R.id.activity_setting_service)
    LinearLayout service;
    @BindView(R.id.activity_main_header)
    ImageView headerImg;
    @BindView(R.id.activity_main_name)
    TextView state;
    @BindView(R.id.activity_main_exit)
    ImageView login;
    @BindView(R.id.activity_main_login_text)
    TextView loginTxt;

    /**
     * The progress dialog currently shown, or null; showProgressDialog and closeProgressDialog
     * keep at most one open, and a user cancel also clears it.
     */
    private CustomProgress mDialog;
    private SettingActivityPersenter mPersenter;
    /**
     * Set by updateWXLoginInfo and updateNetToken from presenter results; they are kept here in
     * addition to the copies saved in SharedPreferences.
     */
    private String token;
    private String expires_in;
    private String openId;
    private String uid;
    private IWXAPI api;
    private LinearLayout llOut;
    private String uname;
    @BindView(R.id.activity_main_vip)
    ImageView vip;
    private TextView tvInfoMsg;
    private PayBean.Data payData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        LongLightUtils.keepScreenLongLight(this,true);
        StatusBarUtils.with(this).init();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main_gray), false);
        // Binding must come before initView and initData, which use the bound views, and
        // registering on EventBus lets eventMessage receive WeChat results while the screen
        // exists.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // initWeiXin has to run before any click can reach loginWeiXin, which uses api.
        initWeiXin();
        initView();
        initData();
        findViewById(R.id.activity_setting_feed).setOnClickListener(v -> {
            startActivity(new Intent(this, FeedBackActivity.class));
        });
        findViewById(R.id.ll_to_login).setOnClickListener(v -> {
            // Opens the login screen only when signed out and HomeActivity reports a network; in
            // any other case the tap does nothing.
            if (!UserUtils.getIsLogin() && HomeActivity.isNetworkAvailable()) {
                startActivity(new Intent(this, LoginActivity.class));
            }
        });
        llOut = findViewById(R.id.activity_setting_out);
        llOut.setOnClickListener(v -> {
            // Only a dialog result of 1 clears the login flag and redraws the account area; any
            // other result leaves the user signed in.
            DialogUtils.createConfirmDialog("温馨提示", "确认退出登录？", i -> {
                if (i == 1) {
                    UserUtils.setLoginStatue(false);
                    setUserInfo();
                }
            }).show(this);
        });

        tvInfoMsg = findViewById(R.id.activity_main_msg);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so llOut and tvInfoMsg are already found when setUserInfo
        // needs them; refreshing here also picks up a login finished in LoginActivity.
        setUserInfo();
    }

    private void setUserInfo() {
        if (UserUtils.getIsLogin()) {
            Glide.with(this).load(UserUtils.getUserImg()).into(headerImg);
            llOut.setVisibility(View.VISIBLE);
            zx.setVisibility(View.VISIBLE);

            String userOpenTime = UserUtils.getUserOpenTime();
            String info1;
            String info2;
            // The expiry line is dropped when the stored open time is empty or the text "null".
            // Level 1 shows as an ordinary user and any other level as VIP. Example: level 2 with
            // an open time gives three lines: level, user ID, and the expiry formatted by
            // UserUtils.timeslashData.
            if ("".equals(userOpenTime) || userOpenTime.length() == 0 || "null".equals(userOpenTime)) {
                info1 = "账户等级:" + (UserUtils.getLevel() != 1 ? "VIP用户" : "普通用户");
                info2 = "\n用户ID:" + UserUtils.getUserId();
            } else {
                info1 = "账户等级:" + (UserUtils.getLevel() != 1 ? "VIP用户" : "普通用户");
                info2 = "\n用户ID:" + UserUtils.getUserId() + "\n到期时间:" + UserUtils.timeslashData(userOpenTime);
            }
            state.setText(UserUtils.getUserName());
            tvInfoMsg.setVisibility(View.VISIBLE);
            tvInfoMsg.setText(info1 + info2);
        } else {
            headerImg.setImageResource(R.mipmap.header_default);
            // The signed-out label follows HomeActivity.isNetworkAvailable, the same check that
            // gates opening LoginActivity.
            state.setText(HomeActivity.isNetworkAvailable() ? "Hi,点击登录" : "Hi,游客模式");
            zx.setVisibility(View.GONE);
            tvInfoMsg.setVisibility(View.GONE);
            llOut.setVisibility(View.GONE);
        }
    }

    private Bitmap getBitmap(String mUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(mUrl);
            URLConnection conn = url.openConnection();
            ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
        }
        return bitmap;
    }


    private void initWeiXin() {
        // Creates the WeChat handle with Constant.APP_ID and registers the app, so that the later
        // sendReq in loginWeiXin goes out under that id.
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        api.registerApp(Constant.APP_ID);
    }


    private void initData() {
       // Shows the stored value, or 120 when nothing is saved. onClick later parses this text, so
       // it must hold only a plain integer.
       int scanSpeed =  SharedPreferencesUtils.getIntData(this,Constant.SUDU,120);
       number.setText(""+(scanSpeed));
    }

    private void initView() {
        // The presenter gets this activity both as its context and as the ISettingActivityViews
        // that receives its callbacks.
        mPersenter = new SettingActivityPersenter(this, this);
        back.setOnClickListener(this);
        down.setOnClickListener(this);
        up.setOnClickListener(this);
        yinsi.setOnClickListener(this);
        service.setOnClickListener(this);
        login.setOnClickListener(this);
        loginTxt.setOnClickListener(this);
        zx.setOnClickListener(this);
    }

    public void showProgressDialog() {
        // Closes any earlier dialog first, so only one is ever shown. The cancel listener nulls
        // mDialog, so a later close does not dismiss a dialog the user already cancelled.
        closeProgressDialog();
        mDialog = CustomProgress.show(this, getResources().getString(R.string.progress_content), true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mDialog = null;
            }
        });
    }

    public void closeProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }


    public void loginWeiXin() {
        System.out.println("#########loginWeiXin ");
        // If the WeChat client is not installed, a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信客户端，请先下载", Toast.LENGTH_LONG).show();
            return;
        }
        // The same fresh UUID goes into the static uuid field and into req.state. The
        // snsapi_userinfo scope requests access to the user's profile.
        uuid = UUID.randomUUID().toString();
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = uuid ;
        System.out.println("#########state: " +  uuid);
        api.sendReq(req);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_setting_back:
                finish();
                break;
            case R.id.activity_setting_up:
                // The shown text is parsed, stepped by one and saved along with the new text, so
                // the label and the stored value stay equal. Up stops at 240: from 239 it goes to
                // 240, and from 240 nothing changes.
                int num = Integer.parseInt(number.getText().toString());
                if (num < 240) {
                    number.setText(""+(num +1));
                    SharedPreferencesUtils.saveIntData(this,Constant.SUDU,(num + 1));
                }
                break;
            case R.id.activity_setting_down:
                int num1 = Integer.parseInt(number.getText().toString());
                // Down stops at 40 in the same way, so values changed here stay within 40 to 240.
                if (num1 > 40) {
                    number.setText(""+(num1 -1));
                    SharedPreferencesUtils.saveIntData(this,Constant.SUDU,(num1 - 1));
                }
                break;
            case R.id.activity_setting_yinsi:
                // Both policy entries send the same url extra. TextWebViewActivity chooses the
                // text by the type extra (0 or 1) and sets its header from title.
                Intent intent = new Intent(this, TextWebViewActivity.class);
                intent.putExtra("url", Constant.yinSiUrl);
                intent.putExtra("type", 0);
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
                break;
            case R.id.activity_setting_service:
                Intent service = new Intent(this, TextWebViewActivity.class);
                service.putExtra("url", Constant.yinSiUrl);
                service.putExtra("type", 1);
                service.putExtra("title", "服务协议");
                startActivity(service);
                break;
            case R.id.activity_setting_zx:
                // Once confirmed, account cancellation runs the same local steps as logout: it
                // clears the login flag and redraws the account area.
                DialogUtils.createConfirmDialog("温馨提示", "确认注销账号？\n注销账号是不可逆的\n系统将删除您的个人信息", i -> {
                    if (i == 1) {
                        UserUtils.setLoginStatue(false);
                        setUserInfo();
                    }
                }).show(this);
                break;
            case R.id.activity_main_exit:
                //微信登录
                loginWeiXin();
                break;
            case R.id.activity_main_login_text:
                // Acts only when the label holds the logged-in text set by updateLoginButton(0).
                // It then blanks the four stored tokens with empty strings and switches the button
                // back to its login form.
                if(loginTxt.getText().toString().equalsIgnoreCase("退出登录")){
                    headerImg.setImageResource(R.mipmap.header_default);
                    state.setText("Hi,游客");
                    SharedPreferencesUtils.saveStringData(this,Constant.QQTOKEN,"");
                    SharedPreferencesUtils.saveStringData(this,Constant.EXPIRESIN,"");
                    SharedPreferencesUtils.saveStringData(this,Constant.OPENID,"");
                    SharedPreferencesUtils.saveStringData(this,Constant.NETTOKEN,"");
                    updateLoginButton(1);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMessage(MessageEvent event) {
        // Login results carry login type 2, and other types are handled as payment results. State
        // "0" means success and "-2" means cancel; any other state is an error, and its message
        // depends on the type.
        if (event != null) {
            String state = event.getState();
            SystemUtil.print("################eventMessage:" + event.getLoginType());
            if (state.equalsIgnoreCase("0")) {
                if(event.getLoginType() == 2){
                    SystemUtil.print("################eventMessage");
                    // Hands the WeChat auth code to the presenter to fetch the login info.
                    mPersenter.getWeiXinInfo(SettingActivity.this, event.getCode());
                }else if (payData != null) {
                    // The dialog stays up until the presenter reports through onLoadSuccess or
                    // onLoadFailed, both of which close it. With no order started here there is
                    // nothing to check.
                    showProgressDialog();
                    mPersenter.getPayState(payData.getOut_trade_no());
                }
            } else if (state.equalsIgnoreCase("-2")) {
                if(event.getLoginType() == 2){
                    ToastUtil.getlongToast(this, "登录取消").show();
                }else {
                    ToastUtil.getlongToast(this, "支付取消").show();
                }
            } else {
                if(event.getLoginType() == 2){
                    ToastUtil.getlongToast(this, "微信授权被拒绝").show();
                }else  if(event.getLoginType() == 1){
                    ToastUtil.getlongToast(this, "支付参数有误").show();
                }else {
                    ToastUtil.getlongToast(this, "支付取消").show();
                }
            }
        }
    }

    @Override
    public void onLoadSuccess() {
        closeProgressDialog();
    }

    @Override
    public void onLoadFailed() {
        closeProgressDialog();
        Toast.makeText(this, "网络开小差,请检查网络", Toast.LENGTH_LONG).show();
    }

    @Override
    public void updatePay(PayBean.Data data) {
    }

    @Override
    public void updatePayState(String state) {
    }

    @Override
    public void updateWXLoginInfo(WXBean bean) {
        // Saves the access token and expiry, stores the union id under the OPENID key, and marks
        // the login type as "2". It then requests the profile using the access token and the plain
        // openid.
        this.token = bean.getAccess_token();
        this.expires_in = bean.getExpires_in();
        this.openId = bean.getUnionid();
        SharedPreferencesUtils.saveStringData(this,Constant.QQTOKEN,token);
        SharedPreferencesUtils.saveStringData(this,Constant.EXPIRESIN,expires_in);
        SharedPreferencesUtils.saveStringData(this,Constant.OPENID,openId);
        SharedPreferencesUtils.saveStringData(this,Constant.LOGINTYPE,"2");
        mPersenter.getWeiXinUserInfo(this,bean.getAccess_token(),bean.getOpenid());
    }

    @Override
    public void updateWXName(String name) {
        state.setText(name);
    }

    @Override
    public void updateHeaderImg(Bitmap bitmap) {
        headerImg.setImageBitmap(bitmap);
    }

    @Override
    public void updateUnion(String union) {
        // Pairs the union value with a random name from UserUtils.getRundom and requests the
        // server token with both.
        uname = UserUtils.getRundom();
        System.out.println("##########uname:" + uname);
        mPersenter.getNetToken(union,uname);
    }

    //更新登录
    @Override
    public void updateNetToken(String token, String vip, String now_time, String leve_time, String aes_security_key, String name) {
        // First resets Constant.isMember and hides the badge. Only vip code "22" then sets
        // membership and shows the badge; "21" and any other code show as ordinary. Example: "22"
        // appends the member label and the formatted level time to the name text.
        SharedPreferencesUtils.saveStringData(this,Constant.NETTOKEN,token);
        Constant.isMember = false;
        this.uid = name;
        this.vip.setVisibility(View.INVISIBLE);
        if (vip.equalsIgnoreCase("21")) {
            vip = "普通用户";
        } else if (vip.equalsIgnoreCase("22")) {
            Constant.isMember = true;
            this.vip.setVisibility(View.VISIBLE);
            vip = "会员用户";
        } else {
            vip = "普通用户";
        }
        // If building this text throws, the exception is printed and the button update and the
        // Constant.isZx reset below still run.
        try{
            state.setText(state.getText() + "(" + vip + ")\n时间:" + UserUtils.timeslashData(leve_time));
            System.out.println("##############vip:" + vip);
        }catch (Exception e){
            e.printStackTrace();
        }
        updateLoginButton(0);
        Constant.isZx = false;
    }

    private void updateLoginButton(int index) {
        // Index 0 shows the logged-in form (login icon hidden, exit label). Any other index shows
        // the login icon and label and also clears Constant.isMember.
        if(index == 0){ //更新退出登录
            login.setVisibility(View.INVISIBLE);
            loginTxt.setText("退出登录");
        }else {
            Constant.isMember = false;
            login.setVisibility(View.VISIBLE);
            loginTxt.setText("快速登录");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreate, so the bus stops delivering events to, and
        // holding, the destroyed activity.
        EventBus.getDefault().unregister(this);
    }


}
