/*
 * First-launch consent screen. On the first start it shows a privacy panel and waits until the
 * user ticks the agreement box and taps agree. On later starts it hides the panel, initializes the
 * SDKs through BaseApplication and moves on to HomeActivity. Two preferences drive this:
 * "splash_agree" mirrors the check box, and "first_enter" (true until the user agrees) decides
 * which path initData takes. Taps on the link text reach onServiceClick and onYinSiClick through
 * SpannerListener.
 */
package com.zenmerix.jiepai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenmerix.jiepai.R;
import com.zenmerix.jiepai.constant.Constant;
import com.zenmerix.jiepai.interfaces.SpannerListener;
import com.zenmerix.jiepai.manager.BaseApplication;
import com.zenmerix.jiepai.utils.AssetUtil;
import com.zenmerix.jiepai.utils.ScreenSizeUtils;
import com.zenmerix.jiepai.utils.SharedPreferencesUtils;
import com.zenmerix.jiepai.utils.SpannableUtil;
import com.zenmerix.jiepai.utils.ToastUtil;

public class SplashActivity extends AppCompatActivity implements SpannerListener, View.OnClickListener {

    @BindView(R.id.activity_splash_all)
    LinearLayout all;
    @BindView(R.id.activity_splash_title)
    TextView title;
    @BindView(R.id.activity_splash_content)
    TextView content;
    @BindView(R.id.activity_splash_xy)
    TextView xy;
    @BindView(R.id.activity_splash_no_agree)
    TextView noAgree;
    @BindView(R.id.activity_splash_agree)
    TextView agree;
    @BindView(R.id.activity_splash_check)
    ImageView check;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        initView();
        initYinSi();
        initPop();
        initData();


    }

    private void initPop() {
        // The panel height is three quarters of the screen height reported by ScreenSizeUtils; for
        // example, 1920 px gives 1440 px. The cast requires the panel's parent to be a
        // FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) all.getLayoutParams();
        int[] size = ScreenSizeUtils.getScreenSize();
        params.height = size[1] * 3 / 4;
        all.setLayoutParams(params);
    }

    private void initView(){
        noAgree.setOnClickListener(this);
        agree.setOnClickListener(this);
        check.setOnClickListener(this);
       // Restores the tick from the saved agreement flag, which defaults to false.
       boolean index =  SharedPreferencesUtils.getBooleanData(this,"splash_agree",false);
       check.setSelected(index);
    }

    private void initData(){
        // first_enter defaults to true, so a fresh install shows the panel; only an accepted agree
        // tap sets it to false.
        boolean index =  SharedPreferencesUtils.getBooleanData(this,"first_enter",true);
        if(index){
            all.setVisibility(View.VISIBLE);
        }else {
            all.setVisibility(View.GONE);
            BaseApplication.getInstance().initSdk();
            initAd();

        }

    }

    private void initYinSi(){
      String yinsi =   AssetUtil.getString("ysxy.txt",this);
      content.setText(yinsi);
        // SpannableUtil turns the xy text into clickable spans with this activity as the listener.
        // LinkMovementMethod is needed for those spans to respond to taps.
        SpannableStringBuilder builder = SpannableUtil.setSpannable(this, xy.getText().toString(),this);
        xy.setMovementMethod(LinkMovementMethod.getInstance());
        xy.setText(builder, TextView. BufferType .SPANNABLE);
    }


    @Override
    public void onServiceClick() {
        // Type 0 makes TextWebViewActivity show ysxy.txt under the given title.
        Intent intent = new Intent(this, TextWebViewActivity.class);
        intent.putExtra("url",Constant.yinSiUrl );
        intent.putExtra("type", 0);
        intent.putExtra("title","隐私政策");
        startActivity(intent);
    }

    @Override
    public void onYinSiClick() {
        // Type 1 makes TextWebViewActivity show yhxy.txt.
        Intent intent = new Intent(this, TextWebViewActivity.class);
        intent.putExtra("url",Constant.yinSiUrl );
        intent.putExtra("type", 1);
        intent.putExtra("title","用户协议");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_splash_no_agree:
                // The first tap only relabels the button; tapping the relabelled button closes the
                // screen.
                if(noAgree.getText().toString().equals("不同意并退出")){
                   finish();
                }else {
                    noAgree.setText("不同意并退出");
                }
                break;
            case R.id.activity_splash_agree:
                // Agree checks the saved flag rather than the check view, but the check case below
                // always updates both together.
                boolean index1 =  SharedPreferencesUtils.getBooleanData(this,"splash_agree",false);
                if(!index1 ){
                    ToastUtil.getlongToast(this,"请勾选同意协议，再次点击").show();
                }else {
                    // Once only: a second tap before the screen closes would start Home twice.
                    v.setEnabled(false);
                    SharedPreferencesUtils.saveBooleanData(this,"first_enter",false);
                    BaseApplication.getInstance().initSdk();
                    initAd();
                }
                break;
            case R.id.activity_splash_check:
                check.setSelected(!check.isSelected());
                SharedPreferencesUtils.saveBooleanData(this,"splash_agree",check.isSelected());
                break;
        }
    }

    private void initAd() {
        // The Handler is created on the main thread, so the switch to HomeActivity runs there
        // after 200 ms. finish removes the splash screen from the back stack.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            finish();
        }, 200);
    }
}
