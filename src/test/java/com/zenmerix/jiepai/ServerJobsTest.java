/*
 * Robolectric tests against a MetronomeServer started before each test and stopped after it: QQ
 * login saving the session, a sign mismatch, an unreachable server, the session refresh in
 * HomeActivity, logout on an unknown token, remove-ads and paying with forced Alipay results, the
 * voice tempo gate at level one, and feedback delivery. Server answers arrive on other threads, so
 * the tests poll for their effects with waitFor.
 */
package com.zenmerix.jiepai;

import static com.zenmerix.jiepai.TestSupport.nextStarted;
import static com.zenmerix.jiepai.TestSupport.settle;
import static com.zenmerix.jiepai.TestSupport.shown;
import static com.zenmerix.jiepai.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zenmerix.jiepai.constant.Constant;
import com.zenmerix.jiepai.ui.FeedBackActivity;
import com.zenmerix.jiepai.ui.HomeActivity;
import com.zenmerix.jiepai.ui.LoginActivity;
import com.zenmerix.jiepai.ui.nv.MeiHomeFragment;
import com.zenmerix.jiepai.utils.SharedPreferencesUtils;
import com.zenmerix.jiepai.utils.my.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.MetronomeServer;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private MetronomeServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        // Resets the forced Alipay status to "6001", the one the unpaid case below relies on, and
        // drops any salt override so that the next test starts from the defaults.
        PayTask.setResultStatusForTest("6001");
        System.clearProperty("jiepai.salt");
        TestSupport.stopServer(server);
    }

    /** QQ login through LoginActivity, QQ answering with this open id. */
    private static LoginActivity loginWithQQ(String openId) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.btnQQLogin).performClick();
        // The click must start an activity for a result with request code 11101.
        ShadowActivity.IntentForResult qq = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(11101, qq.requestCode);
        // Answers it with RESULT_OK and a key_response JSON holding the access token, an
        // expires_in of 7776000 and the chosen open id.
        shadowOf(login).receiveResult(qq.intent, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"access_token\":\"qq-token\",\"expires_in\":\"7776000\",\"openid\":\"" + openId + "\"}"));
        return login;
    }

    @Test
    public void qqLoginSavesTheServersSession() throws Exception {
        LoginActivity login = loginWithQQ("QQOPEN0001");
        // The activity finishes only after the server's answer has been handled, so the test polls
        // for it.
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("qq-token", SharedPreferencesUtils.getStringData(login, Constant.QQTOKEN, ""));
        assertTrue(UserUtils.getIsLogin());
        assertEquals("QQOPEN0001", UserUtils.getOpen_id());
        // These values are the session the app stored from the server's login answer: a
        // 32-character token, level 1, user id "1" and an empty open time.
        assertEquals("QQ用户0001", UserUtils.getUserName());
        assertEquals(32, UserUtils.getToken().length());
        assertEquals(1, UserUtils.getLevel());
        assertEquals("1", UserUtils.getUserId());
        assertEquals("", UserUtils.getUserOpenTime());
    }

    @Test
    public void aWrongSignIsRefused() throws Exception {
        // Restarts the server with a different jiepai.salt, so the sign does not match and the
        // login must fail: dialog dismissed, activity still open, not logged in.
        TestSupport.stopServer(server);
        System.setProperty("jiepai.salt", "another salt");
        server = TestSupport.startServer();
        LoginActivity login = loginWithQQ("QQOPEN0002");
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertFalse(UserUtils.getIsLogin());
    }

    @Test
    public void anUnreachableServerEndsTheLogin() throws Exception {
        // With the server down the request fails, and the login must still end with the toast and
        // a dismissed dialog.
        server.stop();
        LoginActivity login = loginWithQQ("QQOPEN0004");
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserUtils.getIsLogin());
    }

    /** A session that HomeActivity refreshes at start, as after an earlier login. */
    private static HomeActivity homeLoggedIn() throws Exception {
        // A saved login with the token "stale" and level 14; HomeActivity must replace that token
        // at start, which waitFor detects.
        UserUtils.setLoginStatue(true);
        UserUtils.saveOpen_id("QQOPEN0003");
        UserUtils.saveToken("stale");
        UserUtils.saveLevel(14);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        waitFor(() -> !UserUtils.getToken().equals("stale"));
        return home;
    }

    @Test
    public void homeRefreshesTheSession() throws Exception {
        homeLoggedIn();
        // After the refresh the token has 32 characters and the level has gone from 14 to 1.
        assertEquals(32, UserUtils.getToken().length());
        assertEquals(1, UserUtils.getLevel());
        assertTrue(UserUtils.getIsLogin());
    }

    @Test
    public void removeAdsSendsAGuestToLoginAndHidesOffline() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // A guest tapping remove-ads is sent to LoginActivity.
        home.findViewById(R.id.tv_no_ad).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home));
        // Offline, the same tap hides the button instead.
        TestSupport.offline();
        home.findViewById(R.id.tv_no_ad).performClick();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_no_ad).getVisibility());
    }

    @Test
    public void anUnknownTokenLogsOut() throws Exception {
        UserUtils.setLoginStatue(true);
        // After the remove-ads tap, a token the server does not know ends in the app logging out.
        UserUtils.saveToken("unknown");
        Robolectric.setupActivity(HomeActivity.class).findViewById(R.id.tv_no_ad).performClick();
        waitFor(() -> !UserUtils.getIsLogin());
    }

    @Test
    public void payingUnpaidChangesNothingAndPaidRefreshesTheSession() throws Exception {
        HomeActivity home = homeLoggedIn();
        home.findViewById(R.id.tv_no_ad).performClick();
        // The pay popup is ready once the price 30.00 appears.
        waitFor(() -> "30.00".equals(((TextView) shown(R.id.tv_money)).getText().toString()));
        String token = UserUtils.getToken();
        // Confirm pays with the forced status 6001; after "取消付款" and settle the token is
        // unchanged, so no session refresh happened.
        shown(R.id.pop_confirm).performClick();
        waitFor(() -> "取消付款".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(token, UserUtils.getToken());

        // With status 9000 the payment succeeds and the session is refreshed, giving a new token.
        PayTask.setResultStatusForTest("9000");
        home.findViewById(R.id.tv_no_ad).performClick();
        ShadowLooper.idleMainLooper();
        shown(R.id.pop_confirm).performClick();
        waitFor(() -> "付款成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !UserUtils.getToken().equals(token));
    }

    @Test
    public void voiceTempoAtLevelOneOpensThePriceDialog() throws Exception {
        HomeActivity home = homeLoggedIn();
        home.findViewById(R.id.activity_home_gj).performClick();
        View tab = TestSupport.fragment(home, MeiHomeFragment.class).getView();
        tab.findViewById(R.id.activity_main_sudu).performClick();
        // At level 1, confirm opens the price popup in place of applying the tempo, so the tempo
        // stays at 122.
        shown(R.id.pop_window_confirm).performClick();
        waitFor(() -> "30.00".equals(((TextView) shown(R.id.tv_money)).getText().toString()));
        assertEquals(" ♪ = 122", ((TextView) tab.findViewById(R.id.activity_main_andate)).getText().toString());
    }

    @Test
    public void feedbackIsStoredByTheServer() throws Exception {
        FeedBackActivity feedBack = Robolectric.setupActivity(FeedBackActivity.class);
        ((TextView) feedBack.findViewById(R.id.activity_feedback_content)).setText("节拍很准");
        feedBack.findViewById(R.id.activity_feedback_send).performClick();
        waitFor(feedBack::isFinishing);
        // The server's feedback list holds the sent text as its first entry.
        assertEquals("节拍很准", server.feedback().get(0));
        assertEquals("反馈成功，感谢您的建议", ShadowToast.getTextOfLatestToast());
    }
}
