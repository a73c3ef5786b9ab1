/*
 * Robolectric tests of WeChat sign-in from the settings screen, run against the local stub server.
 * Setup points the app at that server, installs a package that the WeChat SDK takes for WeChat,
 * initialises the SDK, opens SettingActivity and taps its WeChat icon. answer() then plays
 * WeChat's reply by launching WXEntryActivity with a signed SendAuth response. The code travels on
 * to the open settings screen, which asks the server for the account on OkHttp threads, so the
 * checks poll with waitFor.
 */
package com.zenmerix.jiepai;

import static com.zenmerix.jiepai.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenmerix.jiepai.constant.Constant;
import com.zenmerix.jiepai.manager.BaseApplication;
import com.zenmerix.jiepai.ui.SettingActivity;
import com.zenmerix.jiepai.utils.SharedPreferencesUtils;
import com.zenmerix.jiepai.wxapi.WXEntryActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.MetronomeServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    /**
     * Started before and stopped after each test; stopping it also clears the jiepai.server
     * property.
     */
    private MetronomeServer server;
    private ActivityController<SettingActivity> controller;
    private SettingActivity setting;

    /** WeChat installed with its signature; the user taps Settings' WeChat icon. */
    @Before
    public void playWeChat() throws Exception {
        server = TestSupport.startServer();
        // Settings screens that earlier tests left open must not take WeChat's one-time code.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The signature is the one the SDK itself expects, read by reflection from its
        // WX_APP_SIGNATURE field, so the SDK's package check accepts the installed package.
        weChat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(BaseApplication.getInstance().getPackageManager()).installPackage(weChat);
        BaseApplication.getInstance().initSdk();
        // Kept as a controller so that stop() can destroy this screen after each test.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        setting = controller.get();
        setting.findViewById(R.id.activity_main_exit).performClick();
    }

    @After
    public void stop() {
        controller.destroy();
        TestSupport.stopServer(server);
    }

    /** WeChat hands its answer to WXEntryActivity, with the extras and checksum that it signs. */
    private void answer(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // In WeChat's SDK, 0 is the success code and -2 is the user-cancel code.
        resp.errCode = errCode;
        resp.code = "wx-code";
        // WeChat echoes back the state of the request, which here is SettingActivity.uuid.
        resp.state = SettingActivity.uuid;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // The extras follow the SDK's message layout. The checksum comes from the SDK's own
        // method, run over the content, SDK version 1 and WeChat's package name, so
        // WXEntryActivity accepts the intent as coming from WeChat.
        Intent intent = new Intent(setting, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        // create() is enough, because the entry activity handles the intent while it is being
        // created.
        Robolectric.buildActivity(WXEntryActivity.class, intent).create();
    }

    private String stored(String key) {
        return SharedPreferencesUtils.getStringData(setting, key, "");
    }

    @Test
    public void loginShowsTheAccountAndItsTextLogsOut() throws Exception {
        answer(0);
        TextView name = setting.findViewById(R.id.activity_main_name);
        TextView loginText = setting.findViewById(R.id.activity_main_login_text);
        waitFor(() -> loginText.getText().toString().equals("退出登录"));
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // The name line is "微信用户" plus four word characters, then "(普通用户)", a newline, and "时间:"
        // with today's date as yyyy/MM/dd.
        assertTrue(name.getText().toString().matches("微信用户\\w{4}\\(普通用户\\)\n时间:" + today));
        ImageView header = setting.findViewById(R.id.activity_main_header);
        // The cast assumes a BitmapDrawable. waitFor retries only on AssertionError, so another
        // drawable type, or null, fails the test at once.
        waitFor(() -> ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 64);
        // Sign-in stores two 32-character tokens and an open id that starts with "u".
        assertEquals(32, stored(Constant.QQTOKEN).length());
        assertTrue(stored(Constant.OPENID).startsWith("u"));
        assertEquals(32, stored(Constant.NETTOKEN).length());

        // Once signed in, tapping the login text logs out.
        loginText.performClick();
        assertEquals("快速登录", loginText.getText().toString());
        // stored() reads a missing key as "", so the joined string is empty only when all three
        // values are cleared.
        assertEquals("", stored(Constant.QQTOKEN) + stored(Constant.OPENID) + stored(Constant.NETTOKEN));
    }

    @Test
    public void aCancelledLoginSaysSo() {
        answer(-2);
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
    }
}
