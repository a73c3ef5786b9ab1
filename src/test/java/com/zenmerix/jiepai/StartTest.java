/*
 * Robolectric tests of SplashActivity's consent screen. A first launch shows the consent panel
 * with the text of the ysxy.txt asset. Agreeing works only once the check box is ticked; then
 * HomeActivity starts, the splash finishes, the app API is created and the ad SDK wrapper is
 * marked as started. The consent is remembered, so a later launch in the same test hides the panel
 * and goes straight on to HomeActivity.
 */
package com.zenmerix.jiepai;

import static com.zenmerix.jiepai.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zenmerix.jiepai.manager.BaseApplication;
import com.zenmerix.jiepai.ui.HomeActivity;
import com.zenmerix.jiepai.ui.SplashActivity;
import com.zenmerix.jiepai.utils.ad.AdGDTWrapper;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void consentIsAskedOnceThenHomeOpens() throws Exception {
        // The wrapper is a singleton that outlives a test, so the flag is reset here for the later
        // check to prove that this run set it.
        AdGDTWrapper.getInstance().isInitSDK = false;
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.activity_splash_all).getVisibility());
        try (InputStream in = splash.getAssets().open("ysxy.txt")) {
            // The \\A delimiter makes the whole stream a single token; an empty asset would throw
            // NoSuchElementException.
            String ysxy = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertEquals(ysxy, ((TextView) splash.findViewById(R.id.activity_splash_content)).getText().toString());
        }

        splash.findViewById(R.id.activity_splash_agree).performClick();
        // Advancing the clock by 300 ms lets any delayed start run, so the null below means none
        // was queued.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("请勾选同意协议，再次点击", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(splash));
        // No API exists before consent is given.
        assertNull(BaseApplication.getInstance().getApi());

        splash.findViewById(R.id.activity_splash_check).performClick();
        splash.findViewById(R.id.activity_splash_agree).performClick();
        // 200 ms is enough for the start that the agree click queues.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
        assertNotNull(BaseApplication.getInstance().getApi());
        assertTrue(AdGDTWrapper.getInstance().isInitSDK);

        // This is still the same test, so the consent stored above is still there.
        SplashActivity later = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(View.GONE, later.findViewById(R.id.activity_splash_all).getVisibility());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), nextStarted(later));
    }

    @Test
    public void disagreeingTwiceCloses() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        TextView noAgree = splash.findViewById(R.id.activity_splash_no_agree);
        // The first tap only relabels the button; the second closes the screen.
        noAgree.performClick();
        assertEquals("不同意并退出", noAgree.getText().toString());
        assertFalse(splash.isFinishing());
        noAgree.performClick();
        assertTrue(splash.isFinishing());
    }
}
