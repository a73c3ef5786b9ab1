/*
 * On creation or on a new intent, hands the intent to the application's WeChat API, which calls
 * onReq or onResp, then finishes at once.
 */
package com.zenmerix.jiepai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zenmerix.jiepai.bean.MessageEvent;
import com.zenmerix.jiepai.manager.BaseApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat hands its answer to this activity; it passes it on to SettingActivity as a MessageEvent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().getApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivery.
        setIntent(intent);
        BaseApplication.getInstance().getApi().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a login answer of type SendAuth.Resp carries an auth code; any other response posts
        // null as the code.
        String code = resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : null;
        // Posts on the default bus, so only subscribers registered at that moment receive it;
        // errCode travels as text together with the code and the constant 2.
        EventBus.getDefault().post(new MessageEvent(String.valueOf(resp.errCode), code, 2));
    }
}
