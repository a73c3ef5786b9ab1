/*
 * Runs the metronome tab on the main thread. One Runnable, tick, lights the current dot, plays a
 * sample, moves dianPosition on and posts itself again after delayedTime. The grid picks the beats
 * per bar, one popup picks the sound and a wheel popup picks the tempo; a change made while
 * playing goes through restartIfPlaying, so the bar starts again at beat 0. The presenter builds
 * the signature and dot lists and sends them back through updateJpData and updateDianData. Views
 * are bound in onCreateView, and the presenter, SoundPool and popups are set up in onViewCreated,
 * both of which onResume needs.
 */
package com.zenmerix.jiepai.fragments;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenmerix.jiepai.R;
import com.zenmerix.jiepai.adapter.JpAdapter;
import com.zenmerix.jiepai.adapter.MusicAdapter;
import com.zenmerix.jiepai.bean.DianBean;
import com.zenmerix.jiepai.bean.ModelBean;
import com.zenmerix.jiepai.bean.MusicBean;
import com.zenmerix.jiepai.constant.Constant;
import com.zenmerix.jiepai.customview.CircleView;
import com.zenmerix.jiepai.customview.CustomPopupWindow;
import com.zenmerix.jiepai.customview.wheelview.WheelView;
import com.zenmerix.jiepai.mvp.persenter.MainActivityPersenter;
import com.zenmerix.jiepai.mvp.views.IMainActivityViews;
import com.zenmerix.jiepai.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain metronome tab: the first beat of a bar plays the sound's strong sample and the others
 * its weak one, at the tempo stored under Constant.SUDU, which Settings also steps.
 */
public class JpqFragment extends Fragment implements View.OnClickListener, IMainActivityViews {

    private MainActivityPersenter mPersenter;
    private GridView jpGrid;
    private CircleView dianGrid;
    private ImageView btnPlay;
    private TextView andate;
    private JpAdapter jpAdapter;
    private SoundPool soundPool;
    private List<MusicBean> musicList = new ArrayList<>();
    private MusicBean currentMusic;
    private MusicAdapter musicAdapter;
    private CustomPopupWindow popupWindow, musicPopup;
    private WheelView wheel_view_wv;
    /**
     * The gap between beats in milliseconds, 60000 / tempo; 500 is 120 beats a minute.
     */
    private long delayedTime = 500;
    /**
     * Next beat to play, kept in 0..numCount-1.
     */
    private int dianPosition = 0;
    /**
     * The beats per bar from the chosen signature; 4 matches the signature selected at start.
     */
    private int numCount = 4;
    /**
     * Ticks run on the main looper, so they may update views directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable, so removeCallbacks(tick) drops every pending tick.
     */
    private final Runnable tick = this::startMusicPlayHandler;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_mei_home, container, false);
        jpGrid = inflate.findViewById(R.id.activity_main_jiepai);
        dianGrid = inflate.findViewById(R.id.activity_main_dian);
        btnPlay = inflate.findViewById(R.id.activity_main_play);
        andate = inflate.findViewById(R.id.activity_main_andate);
        btnPlay.setOnClickListener(this);
        inflate.findViewById(R.id.activity_main_music_icon).setOnClickListener(this);
        inflate.findViewById(R.id.activity_main_speed).setOnClickListener(this);
        inflate.findViewById(R.id.activity_main_sudu).setOnClickListener(this);
        // This tab plays at the media volume that the volume keys set.
        inflate.findViewById(R.id.activity_main_volume_row).setVisibility(View.GONE);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPersenter = new MainActivityPersenter(this, getActivity());
        jpAdapter = new JpAdapter(getActivity());
        jpGrid.setNumColumns(3);
        jpGrid.setAdapter(jpAdapter);
        // Index 2 is "4/4", which matches numCount = 4.
        mPersenter.initJpData(2);
        // Draws numCount dots with -1 as the beat, the same call stop() makes when playback ends.
        mPersenter.initDianData(numCount, -1);
        jpGrid.setOnItemClickListener((parent, v, position, id) -> {
            // Example: a signature with a count of 3 makes the bar three dots long and makes the
            // tick wrap after its third beat.
            numCount = jpAdapter.getItem(position).getCount();
            mPersenter.initJpData(position);
            mPersenter.initDianData(numCount, -1);
            // A restart sets dianPosition back to 0, so a position from a longer bar cannot carry
            // over.
            restartIfPlaying();
        });
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build();
        // At most two samples sound at once, so a beat can overlap the tail of the one before it.
        soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attrs).build();
        // The sounds are loaded into this pool, so their sample ids suit soundPool.play; index 0
        // is the starting sound.
        musicList = mPersenter.setData(mPersenter.initMusic(soundPool), 0);
        currentMusic = musicList.get(0);
        // Both popups are built once here and reused; onStop only dismisses them.
        initedPopwindow();
        initedMusicPop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings may have stepped the tempo meanwhile.
        int sudu = SharedPreferencesUtils.getIntData(getActivity(), Constant.SUDU, 122);
        // 122 is the tempo used until one has been saved.
        setTempo(sudu);
        // The wheel is refilled on each resume from the presenter's numbers and position.
        wheel_view_wv.setItems(mPersenter.getNumbers(), mPersenter.getNumbersPosition());
    }

    private void setTempo(int sudu) {
        andate.setText(" ♪ = " + sudu);
        // Integer division: 122 gives 60000 / 122 = 491 ms. The tempo must be above 0.
        delayedTime = (60 * 1000) / sudu;
    }

    @Override
    public void updateJpData(List<ModelBean> list) {
        jpAdapter.setData(list);
    }

    @Override
    public void updateDianData(List<DianBean> list) {
        dianGrid.setBeans(list);
        // setBeans does not redraw, so the view is invalidated here.
        dianGrid.postInvalidate();
    }

    private void initedPopwindow() {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window, null);
        // The click lambdas read popupWindow and wheel_view_wv only when clicked, after both have
        // been assigned below.
        popupWindow = new CustomPopupWindow.Builder(getActivity())
                .view(view)
                .isFullScreen(true)
                .addViewOnclick(R.id.pop_window_cancle, v -> popupWindow.dismiss())
                .addViewOnclick(R.id.pop_window_confirm, v -> {
                    popupWindow.dismiss();
                    // Wheel items must be digit strings, because the chosen text becomes the
                    // tempo.
                    int selItem = Integer.parseInt(wheel_view_wv.getSelectedItem());
                    setTempo(selItem);
                    // Saved under the same key that onResume reads, so the tempo survives a return
                    // to the tab.
                    SharedPreferencesUtils.saveIntData(getActivity(), Constant.SUDU, selItem);
                })
                .isFocusable(true)
                .build();
        // Lets the full-screen popup extend beyond the screen bounds.
        popupWindow.setClippingEnabled(false);
        wheel_view_wv = view.findViewById(R.id.pop_window_wheel);
    }

    private void initedMusicPop() {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_music, null);
        ListView list = view.findViewById(R.id.pop_music_list);
        musicPopup = new CustomPopupWindow.Builder(getActivity())
                .view(view)
                .isFullScreen(true)
                .isFocusable(true)
                .addViewOnclick(R.id.pop_music_cancle, v -> musicPopup.dismiss())
                .addViewOnclick(R.id.pop_music_confirm, v -> musicPopup.dismiss())
                .build();
        musicPopup.setClippingEnabled(false);
        musicAdapter = new MusicAdapter(getActivity(), musicList);
        list.setAdapter(musicAdapter);
        list.setOnItemClickListener((parent, v, position, id) -> {
            // The presenter marks the chosen index, and currentMusic comes from that same index so
            // the next tick uses its samples.
            mPersenter.setData(musicList, position);
            currentMusic = musicList.get(position);
            musicAdapter.notifyDataSetChanged();
            restartIfPlaying();
            musicPopup.dismiss();
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_main_play) {
            // The button's selected state is the play flag that restartIfPlaying and stop both
            // read.
            btnPlay.setSelected(!btnPlay.isSelected());
            if (btnPlay.isSelected()) {
                // Starts at beat 0 at once, with no wait of one delay.
                restartIfPlaying();
            } else {
                stop();
            }
        } else if (v.getId() == R.id.activity_main_music_icon) {
            musicPopup.showAtLocation(jpGrid, Gravity.CENTER, 0, 0);
        } else {
            popupWindow.showAtLocation(jpGrid, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * A running bar starts again from its first beat, with one tick chain only.
     */
    private void restartIfPlaying() {
        if (btnPlay.isSelected()) {
            dianPosition = 0;
            // Removing first keeps a single chain; two chains would double the tempo.
            mHandler.removeCallbacks(tick);
            // post rather than postDelayed, so beat 0 sounds at once.
            mHandler.post(tick);
        }
    }

    private void stop() {
        mHandler.removeCallbacks(tick);
        btnPlay.setSelected(false);
        // Redraws the dots with no beat after the chain is cut.
        mPersenter.initDianData(numCount, -1);
    }

    private void startMusicPlayHandler() {
        // Lights the dot of the beat about to sound.
        mPersenter.initDianData(numCount, dianPosition);
        float volume = mPersenter.getVolumeBFB();
        // Beat 0 of each bar gets the strong sample and every other beat the weak one, at equal
        // volume on both sides, with no loop and at normal rate.
        soundPool.play(dianPosition == 0 ? currentMusic.getStrongSound() : currentMusic.getWeakSound(),
                volume, volume, 0, 0, 1);
        // With numCount 4, positions run 0, 1, 2, 3, 0: one strong beat, then three weak.
        dianPosition = (dianPosition + 1) % numCount;
        // The next tick reads delayedTime again, so a new tempo applies from the next beat.
        mHandler.postDelayed(tick, delayedTime);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 不可见时停止节拍
        if (!isVisibleToUser && btnPlay != null) {
            // btnPlay is null until onCreateView, and the pager may call this before the view
            // exists.
            stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes both popups so neither stays open while the fragment is stopped.
        popupWindow.dismiss();
        musicPopup.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The chain is cut before release, so no tick plays on a released pool.
        mHandler.removeCallbacks(tick);
        if (soundPool != null) {
            soundPool.release();
        }
    }
}
