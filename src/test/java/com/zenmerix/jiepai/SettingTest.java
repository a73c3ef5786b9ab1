/*
 * Robolectric tests that build SettingActivity, click its rows and check the screen,
 * SharedPreferences and toasts. The tempo stored under Constant.SUDU is loaded when the activity
 * is built, so a test that saves a value builds a new activity to see it. The login status in
 * UserUtils is likewise set before the activity is built. Dialog buttons are found through
 * TestSupport.shown, which searches every window from the topmost down, and started activities
 * through TestSupport.nextStarted.
 */
package com.zenmerix.jiepai;

import static com.zenmerix.jiepai.TestSupport.nextStarted;
import static com.zenmerix.jiepai.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.zenmerix.jiepai.bean.MessageEvent;
import com.zenmerix.jiepai.constant.Constant;
import com.zenmerix.jiepai.ui.LoginActivity;
import com.zenmerix.jiepai.ui.SettingActivity;
import com.zenmerix.jiepai.utils.SharedPreferencesUtils;
import com.zenmerix.jiepai.utils.my.UserUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Reads the tempo as text, so each check compares strings such as "120".
     */
    private static String tempo(SettingActivity setting) {
        return ((TextView) setting.findViewById(R.id.activity_setting_number)).getText().toString();
    }

    @Test
    public void tempoStepsWithin40To240() {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        // With nothing stored under Constant.SUDU the screen opens at 120, and one tap on up both
        // shows and stores 121.
        assertEquals("120", tempo(setting));
        setting.findViewById(R.id.activity_setting_up).performClick();
        assertEquals("121", tempo(setting));
        // The 0 default makes a missing saved value fail this check.
        assertEquals(121, SharedPreferencesUtils.getIntData(setting, Constant.SUDU, 0));

        // At the top bound, 240 is saved and a fresh activity is built to load it; a tap on up
        // then leaves 240.
        SharedPreferencesUtils.saveIntData(setting, Constant.SUDU, 240);
        setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.activity_setting_up).performClick();
        assertEquals("240", tempo(setting));

        // Likewise at the bottom: from 40, a tap on down keeps 40 on screen and in storage.
        SharedPreferencesUtils.saveIntData(setting, Constant.SUDU, 40);
        setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.activity_setting_down).performClick();
        assertEquals("40", tempo(setting));
        assertEquals(40, SharedPreferencesUtils.getIntData(setting, Constant.SUDU, 0));
    }

    @Test
    public void logoutAndDeleteAccountConfirmsLogOut() {
        for (int row : new int[]{R.id.activity_setting_out, R.id.activity_setting_zx}) {
            // This is reset on each pass because the first pass logs out, and the row's visibility
            // is decided when the activity is built.
            UserUtils.setLoginStatue(true);
            SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
            assertEquals(View.VISIBLE, setting.findViewById(row).getVisibility());
            setting.findViewById(row).performClick();
            // Lets the confirm dialog show before its tvSure button is looked up.
            ShadowLooper.idleMainLooper();
            shown(R.id.tvSure).performClick();
            assertFalse(UserUtils.getIsLogin());
            // After logging out, the row is hidden.
            assertEquals(View.GONE, setting.findViewById(row).getVisibility());
        }
    }

    @Test
    public void aGuestsLoginRowOpensLogin() {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("Hi,点击登录", ((TextView) setting.findViewById(R.id.activity_main_name)).getText().toString());
        setting.findViewById(R.id.ll_to_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(setting));
    }

    @Test
    public void aPayResultWithNoOrderStartedHereLeavesNoSpinner() {
        Robolectric.setupActivity(SettingActivity.class);
        // Posted on the default EventBus while this screen is open; getLatestDialog being null
        // means no dialog of any kind was created during the test.
        EventBus.getDefault().post(new MessageEvent("0", null, 1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void weChatIconWithoutWeChatSaysSo() {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        // No WeChat package is installed in this test, so the tap only shows this toast.
        setting.findViewById(R.id.activity_main_exit).performClick();
        assertEquals("未安装微信客户端，请先下载", ShadowToast.getTextOfLatestToast());
    }
}
