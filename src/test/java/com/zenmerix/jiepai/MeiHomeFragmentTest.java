/*
 * Robolectric tests of MeiHomeFragment on HomeActivity's second tab: counted voice samples per
 * beat and stopping, the time-signature grid, the voice list, the volume bar, and the tempo popup
 * both offline and online for a guest. openTab switches to the tab and waits until the fragment
 * has a currentMusic before any test acts.
 */
package com.zenmerix.jiepai;

import static com.zenmerix.jiepai.TestSupport.dotCount;
import static com.zenmerix.jiepai.TestSupport.field;
import static com.zenmerix.jiepai.TestSupport.litDot;
import static com.zenmerix.jiepai.TestSupport.shown;
import static com.zenmerix.jiepai.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenmerix.jiepai.customview.wheelview.WheelView;
import com.zenmerix.jiepai.ui.HomeActivity;
import com.zenmerix.jiepai.ui.nv.MeiHomeFragment;
import com.zenmerix.jiepai.utils.SharedPreferencesUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MeiHomeFragmentTest {
    private HomeActivity home;
    private MeiHomeFragment fragment;
    private View dots;

    @Before
    public void openTab() throws Exception {
        home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.activity_home_gj).performClick();
        fragment = TestSupport.fragment(home, MeiHomeFragment.class);
        waitFor(() -> field(fragment, "currentMusic") != null);
        dots = view(R.id.activity_main_dian);
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private ShadowSoundPool sounds() {
        return shadowOf((SoundPool) field(fragment, "soundPool"));
    }

    @Test
    public void playCountsTheBarInTheTickedVoiceAndStopHalts() {
        view(R.id.activity_main_play).performClick();
        // Beat one lights dot 0 and plays the voice's first counted sample, tone_nv1.
        ShadowLooper.idleMainLooper();
        assertEquals(0, litDot(dots));
        assertTrue(sounds().wasResourcePlayed(R.raw.tone_nv1));
        // 491 ms is 60000 / 122 rounded down, one beat at the default tempo, so dot 1 lights and
        // tone_nv2 plays.
        ShadowLooper.idleMainLooper(491, TimeUnit.MILLISECONDS);
        assertEquals(1, litDot(dots));
        assertTrue(sounds().wasResourcePlayed(R.raw.tone_nv2));

        // A second press on play stops: after five seconds dot 1 is still the lit one and the
        // third count, tone_nv3, never sounds.
        view(R.id.activity_main_play).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, litDot(dots));
        assertFalse(sounds().wasResourcePlayed(R.raw.tone_nv3));
    }

    @Test
    public void threeFourGivesThreeDotsAndWraps() {
        GridView grid = (GridView) view(R.id.activity_main_jiepai);
        // Grid item 1 selects three-four time, which leaves three dots.
        grid.performItemClick(null, 1, 1);
        assertEquals(3, dotCount(dots));
        view(R.id.activity_main_play).performClick();
        ShadowLooper.idleMainLooper();
        // Three beats after the first one, the light has wrapped back to dot 0.
        ShadowLooper.idleMainLooper(491 * 3, TimeUnit.MILLISECONDS);
        assertEquals(0, litDot(dots));
    }

    @Test
    public void theVoiceListSwitchesTheSamples() {
        view(R.id.activity_main_music_icon).performClick();
        ListView voices = shown(R.id.pop_music_list);
        // Voice 0 in the list uses the tone2_lulu samples in place of the default tone_nv ones.
        voices.performItemClick(null, 0, 0);
        view(R.id.activity_main_play).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(sounds().wasResourcePlayed(R.raw.tone2_lulu1));
        assertFalse(sounds().wasResourcePlayed(R.raw.tone_nv1));
    }

    @Test
    public void theVolumeBarSetsTheMediaVolume() {
        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        // The bar is a percentage: 60 maps to 60 * max / 100 volume steps in integer division, for
        // example 9 when max is 15, and the label shows "60 % ".
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        ((SeekBar) view(R.id.activity_main_seekbar_volume)).setProgress(60);
        assertEquals(60 * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("60 % ", ((TextView) view(R.id.activity_main_volume)).getText().toString());
    }

    @Test
    public void tempoConfirmOfflineSetsTheTempo() {
        // Offline, confirm applies the tempo without asking anyone to log in.
        TestSupport.offline();
        view(R.id.activity_main_sudu).performClick();
        WheelView wheel = shown(R.id.pop_window_wheel);
        // Wheel value 60 means 40 + 60 = 100 beats per minute.
        wheel.setValue(100 - 40);
        shown(R.id.pop_window_confirm).performClick();
        assertEquals(" ♪ = 100", ((TextView) view(R.id.activity_main_andate)).getText().toString());
        // This tab keeps its tempo under the key "mei_su_du".
        assertEquals(100, SharedPreferencesUtils.getIntData(home, "mei_su_du", 0));
    }

    @Test
    public void tempoConfirmOnlineAsksAGuestToLogIn() {
        view(R.id.activity_main_sudu).performClick();
        // Online, confirm by a guest opens the login prompt in place of applying, so the tempo
        // stays at 122.
        shown(R.id.pop_window_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("您需要登录后才能继续使用", ((TextView) shown(R.id.sub_title)).getText().toString());
        assertEquals(" ♪ = 122", ((TextView) view(R.id.activity_main_andate)).getText().toString());
    }
}
