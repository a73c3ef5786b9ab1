/*
 * Robolectric tests of the JpqFragment metronome tab in HomeActivity: beat timing and accent
 * samples, stopping when the tab is left, tempo changes from SettingActivity and from the wheel
 * popup, and switching the sound set. openTab builds a fresh HomeActivity for each test, and the
 * fragment's SoundPool is read by field name so that playbacks can be counted per raw resource.
 */
package com.zenmerix.jiepai;

import static com.zenmerix.jiepai.TestSupport.field;
import static com.zenmerix.jiepai.TestSupport.litDot;
import static com.zenmerix.jiepai.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerix.jiepai.constant.Constant;
import com.zenmerix.jiepai.customview.wheelview.WheelView;
import com.zenmerix.jiepai.fragments.JpqFragment;
import com.zenmerix.jiepai.ui.HomeActivity;
import com.zenmerix.jiepai.ui.SettingActivity;
import com.zenmerix.jiepai.utils.SharedPreferencesUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class JpqFragmentTest {
    private ActivityController<HomeActivity> controller;
    private JpqFragment fragment;

    @Before
    public void openTab() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        fragment = TestSupport.fragment(controller.get(), JpqFragment.class);
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private int played(int rawId) {
        // field reads the private soundPool by name, so renaming that field breaks these tests.
        return shadowOf((SoundPool) field(fragment, "soundPool")).getResourcePlaybacks(rawId).size();
    }

    /**
     * The label reads " ♪ = " followed by beats per minute.
     */
    private String tempo() {
        return ((TextView) view(R.id.activity_main_andate)).getText().toString();
    }

    @Test
    public void playLightsEachBeatStrongFirstAndWrapsAtTheBar() {
        View dots = view(R.id.activity_main_dian);
        view(R.id.activity_main_play).performClick();
        // Runs only what is due now, so the first beat (dot 0, strong sample h) sounds without
        // moving the clock.
        ShadowLooper.idleMainLooper();
        assertEquals(0, litDot(dots));
        assertEquals(1, played(R.raw.h));
        assertEquals(0, played(R.raw.l));
        for (int beat = 1; beat < 4; beat++) {
            // 60000 / 122 = 491 ms, one beat at the default tempo of 122; each step lights the
            // next dot and plays the weak sample l once more.
            ShadowLooper.idleMainLooper(60000 / 122, TimeUnit.MILLISECONDS);
            assertEquals(beat, litDot(dots));
            assertEquals(beat, played(R.raw.l));
        }
        // The fifth beat wraps to dot 0 and plays h a second time, which makes the bar four beats
        // long.
        ShadowLooper.idleMainLooper(60000 / 122, TimeUnit.MILLISECONDS);
        assertEquals(0, litDot(dots));
        assertEquals(2, played(R.raw.h));

        // Leaving the tab stops playback: five seconds later no dot is lit (litDot gives -1) and h
        // has not played again.
        controller.get().findViewById(R.id.activity_home_gj).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(-1, litDot(dots));
        assertEquals(2, played(R.raw.h));
    }

    @Test
    public void theTempoSteppedInSettingsIsTheOneUsed() {
        assertEquals(" ♪ = 122", tempo());
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.activity_setting_down).performClick();
        // Pausing and resuming makes the fragment read the stored tempo again; one tap of the down
        // button lowered it from 122 to 119.
        controller.pause().resume();
        assertEquals(" ♪ = 119", tempo());
        // The beat delay follows the tempo: 60000 / 119 = 504 ms.
        assertEquals(60000 / 119, (long) field(fragment, "delayedTime"));
    }

    @Test
    public void theWheelsConfirmStoresTheTempo() {
        // The wheel holds an offset from 40, so setting 160 and confirming picks 200 beats per
        // minute, stored under Constant.SUDU.
        view(R.id.activity_main_sudu).performClick();
        ((WheelView) shown(R.id.pop_window_wheel)).setValue(200 - 40);
        shown(R.id.pop_window_confirm).performClick();
        assertEquals(" ♪ = 200", tempo());
        assertEquals(200, SharedPreferencesUtils.getIntData(fragment.getActivity(), Constant.SUDU, 0));
    }

    @Test
    public void anotherSoundChangesTheSamples() {
        // Item 1 of the sound list picks the classic pair: the first beat plays strong_classic,
        // the second weak_classic, and h never sounds.
        view(R.id.activity_main_music_icon).performClick();
        ((ListView) shown(R.id.pop_music_list)).performItemClick(null, 1, 1);
        view(R.id.activity_main_play).performClick();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(60000 / 122, TimeUnit.MILLISECONDS);
        assertEquals(1, played(R.raw.strong_classic));
        assertEquals(1, played(R.raw.weak_classic));
        assertEquals(0, played(R.raw.h));
    }
}
