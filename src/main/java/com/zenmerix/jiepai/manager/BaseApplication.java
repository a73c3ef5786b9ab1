/*
 * Keeps a static handle to the application and to its application context, so code without a
 * Context of its own can reach them, and sets up DialogX when the process starts. The WeChat API
 * and the ad SDK are set up only when initSdk is called. initSdk creates and registers the IWXAPI
 * and adds a receiver that registers the app again whenever WeChat broadcasts a refresh. Until
 * initSdk runs, getApi returns null.
 */
package com.zenmerix.jiepai.manager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.kongzue.dialogx.DialogX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenmerix.jiepai.constant.Constant;
import com.zenmerix.jiepai.utils.SystemUtil;
import com.zenmerix.jiepai.utils.ad.AdGDTWrapper;

public class BaseApplication extends Application {

    /**
     * Set in onCreate, so getInstance and getContext return null before that.
     */
    private static BaseApplication application;
    private static Context mContext;

    private IWXAPI api;
    private WechatBroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        mContext = getApplicationContext();
        DialogX.init(this);
    }

    public static BaseApplication getInstance(){
        return application;
    }

    public void initSdk(){
        registerReceiver();
        AdGDTWrapper.getInstance().initAdSdk();
    }

    public IWXAPI getApi() {
        SystemUtil.print("############api:"+api);
        return api;
    }

    public void registerReceiver() {
        api = WXAPIFactory.createWXAPI(mContext, null, true);
        api.registerApp(Constant.APP_ID);
        //微信的刷新广播
        IntentFilter wxIntentFilter = new IntentFilter();
        wxIntentFilter.addAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        receiver = new WechatBroadcastReceiver();
        // This two-argument call is the inherited Context.registerReceiver, not a recursive call
        // to the no-argument method of the same name.
        registerReceiver(receiver, wxIntentFilter);
    }

    public void unRegisterReceiver() {
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    class WechatBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到微信广播后重新注册应用
            boolean flag = api.registerApp(Constant.APP_ID);
            Log.i("", "==========flag:" + flag);
        }
    }

    public static Context getContext(){
        return mContext;
    }


}
