/*
 * Robolectric tests of HomeActivity: switching between the two pager pages, opening settings, the
 * two-press back exit, and whether the interstitial dialog appears for a guest or a logged-in
 * member.
 */
package com.zenmerix.jiepai;

import static com.zenmerix.jiepai.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenmerix.jiepai.manager.BaseApplication;
import com.zenmerix.jiepai.ui.HomeActivity;
import com.zenmerix.jiepai.ui.SettingActivity;
import com.zenmerix.jiepai.utils.my.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void tabsSettingsAndBackTwice() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ViewPager pager = home.findViewById(R.id.activity_home_view_pager);
        assertEquals(0, pager.getCurrentItem());
        // Tapping the gj tab moves the pager to page 1 and marks only that tab as selected.
        home.findViewById(R.id.activity_home_gj).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.activity_home_gj).isSelected());
        assertFalse(home.findViewById(R.id.activity_home_jpq).isSelected());
        home.findViewById(R.id.activity_home_jpq).performClick();
        assertEquals(0, pager.getCurrentItem());

        home.findViewById(R.id.activity_home_setting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(home));

        // The first back press only warns with a toast; the second, with no clock time advanced in
        // between, finishes the activity.
        home.onBackPressed();
        assertEquals("再次点击返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aGuestSeesTheInterstitialAndAMemberDoesNot() {
        // Starts the application's SDKs before either HomeActivity below is built.
        BaseApplication.getInstance().initSdk();
        UserUtils.setLoginStatue(true);
        // Logged in at level 14 counts as a member, so no dialog exists after idling.
        UserUtils.saveLevel(14);
        Robolectric.setupActivity(HomeActivity.class);
        // Runs everything posted to the main looper, so a dialog shown later would already exist
        // here.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());

        // The same setup as a guest; the latest dialog is now the ad, still showing.
        UserUtils.setLoginStatue(false);
        Robolectric.setupActivity(HomeActivity.class);
        ShadowLooper.idleMainLooper();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The ad's text view is the first child of the dialog's content view.
        TextView content = (TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("广告", content.getText().toString());
    }
}
