/*
 * Robolectric tests of page navigation: each agreement link in the splash, login, settings and pay
 * popup opens TextWebViewActivity with the right asset text and title; also QQ login refused
 * without the agreement tick, empty feedback refused, and MeiHomeActivity starting.
 */
package com.zenmerix.jiepai;

import static com.zenmerix.jiepai.TestSupport.nextStarted;
import static com.zenmerix.jiepai.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.zenmerix.jiepai.ui.FeedBackActivity;
import com.zenmerix.jiepai.ui.HomeActivity;
import com.zenmerix.jiepai.ui.LoginActivity;
import com.zenmerix.jiepai.ui.SettingActivity;
import com.zenmerix.jiepai.ui.SplashActivity;
import com.zenmerix.jiepai.ui.TextWebViewActivity;
import com.zenmerix.jiepai.ui.nv.MeiHomeActivity;
import com.zenmerix.jiepai.utils.my.UserUtils;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void agreementLinksOpenTheTextOfTheirType() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        TextView xy = splash.findViewById(R.id.activity_splash_xy);
        Spanned links = (Spanned) xy.getText();
        // Clicks each clickable span in the splash agreement text in turn; the text a span covers
        // decides which page must open.
        for (ClickableSpan span : links.getSpans(0, links.length(), ClickableSpan.class)) {
            String word = links.subSequence(links.getSpanStart(span), links.getSpanEnd(span)).toString();
            span.onClick(xy);
            boolean yinSi = word.equals("《隐私政策》");
            // 《隐私政策》 must lead to ysxy.txt under 隐私政策, any other span to yhxy.txt under 用户协议.
            assertPage(splash, yinSi ? "ysxy.txt" : "yhxy.txt", yinSi ? "隐私政策" : "用户协议");
        }

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_login_user).performClick();
        assertPage(login, "ysxy.txt", "隐私政策");
        login.findViewById(R.id.tv_login_yin).performClick();
        assertPage(login, "yhxy.txt", "用户协议");

        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.activity_setting_yinsi).performClick();
        assertPage(setting, "ysxy.txt", "隐私政策");
        setting.findViewById(R.id.activity_setting_service).performClick();
        // Settings shows the same yhxy.txt asset, but under the title 服务协议.
        assertPage(setting, "yhxy.txt", "服务协议");

        UserUtils.setLoginStatue(true);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // A logged-in user with a price set gets the pay popup, whose hint opens huiyuan.txt.
        home.myPrice = "30.00";
        home.findViewById(R.id.tv_no_ad).performClick();
        ShadowLooper.idleMainLooper();
        shown(R.id.tv_pop_pay_hint).performClick();
        assertPage(home, "huiyuan.txt", "会员协议");
    }

    /** The next page opened from the activity shows the asset under its title, and its back button closes it. */
    private static void assertPage(Activity from, String asset, String title) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each call sees only the page
        // opened since the previous check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(TextWebViewActivity.class.getName(), intent.getComponent().getClassName());
        TextWebViewActivity page = Robolectric.buildActivity(TextWebViewActivity.class, intent).setup().get();
        try (InputStream in = page.getAssets().open(asset)) {
            // The \A delimiter makes Scanner return the whole asset as one token; the page must
            // show exactly that text.
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertEquals(text, ((TextView) page.findViewById(R.id.activity_text_web)).getText().toString());
        }
        assertEquals(title, ((TextView) page.findViewById(R.id.activity_text_title)).getText().toString());
        page.findViewById(R.id.activity_text_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void qqLoginWaitsForTheAgreementTick() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The agreement box stays unticked, so the tap only toasts and starts no activity.
        login.findViewById(R.id.btnQQLogin).performClick();
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));
    }

    @Test
    public void feedbackRefusesEmptyText() {
        FeedBackActivity feedBack = Robolectric.setupActivity(FeedBackActivity.class);
        ((TextView) feedBack.findViewById(R.id.activity_feedback_content)).setText("   ");
        // Whitespace-only text counts as empty: a toast, and the page stays open.
        feedBack.findViewById(R.id.activity_feedback_send).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedBack.isFinishing());
    }

    @Test
    public void meiHomeActivityOpens() {
        MeiHomeActivity activity = Robolectric.setupActivity(MeiHomeActivity.class);
        assertFalse(activity.isFinishing());
    }
}
