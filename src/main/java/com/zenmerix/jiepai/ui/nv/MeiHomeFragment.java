/*
 * Runs a metronome screen where the user picks a time signature from a grid, a tempo from a wheel
 * popup and a voice from a list popup. A Handler message loop plays one sample per beat and
 * highlights the dot for the current beat. Each tick plays currentMusic[dianPosition], advances
 * dianPosition modulo numCount and posts the next tick after delayedTime ms. The pickers change
 * the shared numCount, currentMusic and delayedTime, and the signature and voice pickers restart
 * the loop at beat 0 when it is playing. Voices load into one SoundPool on a background thread,
 * and the tempo is saved under "mei_su_du".
 */
package com.zenmerix.jiepai.ui.nv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenmerix.jiepai.R;
import com.zenmerix.jiepai.adapter.JpAdapter;
import com.zenmerix.jiepai.bean.DianBean;
import com.zenmerix.jiepai.bean.ModelBean;
import com.zenmerix.jiepai.customview.CircleView;
import com.zenmerix.jiepai.customview.CustomPopupWindow;
import com.zenmerix.jiepai.customview.wheelview.WheelView;
import com.zenmerix.jiepai.ui.HomeActivity;
import com.zenmerix.jiepai.ui.LoginActivity;
import com.zenmerix.jiepai.ui.nv.bean.MusicCopyAdapter;
import com.zenmerix.jiepai.ui.nv.bean.TypeBean;
import com.zenmerix.jiepai.utils.AudioUtil;
import com.zenmerix.jiepai.utils.PhoneUtils;
import com.zenmerix.jiepai.utils.SharedPreferencesUtils;
import com.zenmerix.jiepai.utils.my.DialogUtils;
import com.zenmerix.jiepai.utils.my.UserUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MeiHomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Grid of time signatures, laid out in three columns by initView.
     */
    private GridView jpGrid;
    /**
     * Draws one dot per beat of the bar, with the current beat highlighted.
     */
    CircleView dianGrid;
    private ImageView btnPlay, speed_plus;
    private TextView volume, andate;
    /**
     * Milliseconds between beats, computed as 60000 / tempo; 500 applies only until initData
     * replaces it with the stored tempo.
     */
    private long delayedTime = 500;
    private ListView duosheMsc;
    private MusicCopyAdapter mSoundEffectTypeChoiceDialogAdapter;
    /**
     * Voice list shared by reference with the music adapter and filled by the thread that initData
     * starts.
     */
    private final List<TypeBean> mSoundEffectTypeChoiceDialogValues = new ArrayList<>();

    private JpAdapter jpAdapter;

    /**
     * The same list instance is handed to jpAdapter, so in-place reselection shows after
     * notifyDataSetChanged.
     */
    private List<ModelBean> beans = new ArrayList<>();

    private SeekBar seekBarvolume;
    private SoundPool soundPool;
    /**
     * Nine SoundPool sample ids of the chosen voice, one per beat; it stays null until the loader
     * thread sets it.
     */
    private int[] currentMusic;
    /**
     * Zero-based beat within the bar; it wraps at numCount.
     */
    private int dianPosition = 0;
    /**
     * Beats per bar; 4 matches the initial "4/4" selection at index 2.
     */
    private int numCount = 4;
    private LinearLayout sudu;
    private ImageView shezhi;
    private CustomPopupWindow popupWindow, musicPopup;
    private WheelView wheel_view_wv;
    /**
     * Media stream maximum, used to convert between percent and stream volume index.
     */
    private int maxVolume;

    /**
     * The host must be a HomeActivity, because the tempo confirm path calls showOrPriceDia on it;
     * any other host makes the cast throw.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        homeActivity = (HomeActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.fragment_mei_home, container, false);
        jpGrid = inflate.findViewById(R.id.activity_main_jiepai);
        dianGrid = inflate.findViewById(R.id.activity_main_dian);
        btnPlay = inflate.findViewById(R.id.activity_main_play);
        andate = inflate.findViewById(R.id.activity_main_andate);
        sudu = inflate.findViewById(R.id.activity_main_sudu);
        shezhi = inflate.findViewById(R.id.activity_main_music_icon);
        speed_plus = inflate.findViewById(R.id.activity_main_speed);
        seekBarvolume = inflate.findViewById(R.id.activity_main_seekbar_volume);
        volume = inflate.findViewById(R.id.activity_main_volume);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initView builds the SoundPool and tempo popup, and initData then
        // loads voices into that pool and builds the music popup, which onClick and onStop use.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        jpAdapter = new JpAdapter(getContext());
        jpGrid.setNumColumns(3);
        jpGrid.setAdapter(jpAdapter);
        // Index 2 is "4/4", which keeps the grid consistent with numCount 4 and initDian(4).
        beans = DataUtils.initJpData(2);
        jpAdapter.setData(beans);
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build();
        // Allows nine simultaneous streams, matching the nine samples per voice.
        soundPool = new SoundPool.Builder().setMaxStreams(9).setAudioAttributes(attrs).build();
        initedPopwindow();

        //滑动条初始化
        maxVolume = AudioUtil.getInstance(getActivity()).getMediaMaxVolume();
        int curVolume = AudioUtil.getInstance(getActivity()).getMediaVolume();
        // Integer percent, e.g. current 7 of max 15 gives 700 / 15 = 46.
        int currentVolume = curVolume * 100 / maxVolume;
        volume.setText(currentVolume + " % ");
        seekBarvolume.setProgress(currentVolume);
        // The thumb is scaled to exactly 250 by 250 pixels.
        seekBarvolume.setThumb(getNewDrawable(getActivity(), R.mipmap.gray_seekbar_thumb, 250, 250));
        seekBarvolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volume.setText(progress + " % ");
                System.out.println("##########seekBarvolume:"+(progress * maxVolume / 100));
                // Percent is mapped back to a stream index with truncation, e.g. 46 * 15 / 100 =
                // 6.
                AudioUtil.getInstance(getActivity()).setMediaVolume(progress * maxVolume / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    private void initListener() {
        btnPlay.setOnClickListener(this);
        shezhi.setOnClickListener(this);
        speed_plus.setOnClickListener(this);
        sudu.setOnClickListener(this);
        // On a signature click, the beat count changes, the dots are redrawn with none highlighted
        // and the grid is reselected. If playing, the pending tick is cleared and a new one is
        // posted at once from beat 0, so only one loop runs.
        jpGrid.setOnItemClickListener((parent, view, position, id) -> {
            numCount = beans.get(position).getCount();
            initDian(beans.get(position).getCount());
            DataUtils.initJpData(position, beans);
            jpAdapter.notifyDataSetChanged();
            if (btnPlay.isSelected()) {
                dianPosition = 0;
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(1, 0);
            }
        });
    }

    private void initDian(int count) {
        initDianData(count, -1);
    }

    /**
     * Builds count dots and highlights the one at index currentCount; a value of -1 highlights
     * none.
     */
    public void initDianData(int count, int currentCount) {
        List<DianBean> dianBeans = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (currentCount == i) {
                dianBeans.add(new DianBean(1, true));
            } else {
                dianBeans.add(new DianBean(1, false));
            }
        }
        updateDianData(dianBeans);
    }

    public void updateDianData(List<DianBean> dianBeans) {
        dianGrid.setBeans(dianBeans);
        // postInvalidate only queues a redraw of the CircleView with the new beans.
        dianGrid.postInvalidate();
    }

    /**
     * Builds the tempo wheel popup with items 40..240, preselecting the stored tempo's index, and
     * routes cancel and confirm clicks to onClick.
     */
    private void initedPopwindow() {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window, null);
        popupWindow = new CustomPopupWindow.Builder(getActivity())
                .view(view)
                .isFullScreen(true)
                .addViewOnclick(R.id.pop_window_cancle, this)
                .addViewOnclick(R.id.pop_window_confirm, this)
                .isFocusable(true)
                .build();
        popupWindow.setClippingEnabled(false);
        wheel_view_wv = view.findViewById(R.id.pop_window_wheel);
        wheel_view_wv.setItems(DataUtils.getNumbers(), DataUtils.getNumbersPosition());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_main_play) {
            // The button's selected state is the play flag.
            btnPlay.setSelected(!btnPlay.isSelected());
            if (btnPlay.isSelected()) {
                dianPosition = 0;
                // Clearing pending messages before posting keeps a second tick chain from
                // starting.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(1, 0);
            } else {
                // Stopping only removes queued ticks, and dianPosition is reset on the next start.
                mHandler.removeMessages(1);
            }
        } else if (v.getId() == R.id.pop_window_cancle) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else if (v.getId() == R.id.pop_window_confirm) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // 判断是否登陆
            if (!UserUtils.getIsLogin() && HomeActivity.isNetworkAvailable()) {
                DialogUtils.createConfirmDialog("温馨提示", "您需要登录后才能继续使用", (operationType) -> {
                    // 点击登陆
                    if (operationType == 1) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }).show(getActivity());
            } else {// 登陆了，判断是否vip
                // With level 1 and the network available, the price dialog is shown in place of
                // applying the tempo; offline, both checks fail and the tempo is applied.
                if (UserUtils.getLevel() == 1 && HomeActivity.isNetworkAvailable()) {
                    homeActivity.showOrPriceDia();
                } else {
                    int selItem = Integer.parseInt(wheel_view_wv.getSelectedItem());
                    andate.setText(" ♪ = " + selItem);
                    // For example, a tempo of 120 gives 60000 / 120 = 500 ms. A tick already
                    // queued keeps its old delay, so the new one applies from the following tick.
                    delayedTime = (60 * 1000) / selItem;
                    // Saving lets initData and getNumbersPosition restore this tempo later.
                    SharedPreferencesUtils.saveIntData(getActivity(), "mei_su_du", selItem);
                }
            }
        } else if (v.getId() == R.id.activity_main_music_icon) {
            if (!musicPopup.isShowing()) {
                musicPopup.showAtLocation(jpGrid, Gravity.CENTER, 0, 0);
            }
        } else if (v.getId() == R.id.activity_main_sudu || v.getId() == R.id.activity_main_speed) {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(jpGrid, Gravity.CENTER, 0, 0);
            }
        }
    }

    private void initData() {
        //异步加载音乐列表
        new Thread(() -> {
            // Runs off the main thread, so the loader thread, not the UI, fills the shared voice
            // list.
            mSoundEffectTypeChoiceDialogValues.clear();
            mSoundEffectTypeChoiceDialogValues.addAll(getMusicList(soundPool));
            // Index 1 is the voice created with its play flag set, so the default sound matches
            // the highlighted list row.
            currentMusic = mSoundEffectTypeChoiceDialogValues.get(1).getMusicData();
        }).start();

        initDian(4);
        // The default of 122 gives 60000 / 122 = 491 ms per beat.
        int saveIntData = SharedPreferencesUtils.getIntData(getActivity(), "mei_su_du", 122);
        delayedTime = (60 * 1000) / saveIntData;
        andate.setText(" ♪ = " + saveIntData);
        initedMusicPop();
    }

    /**
     * One beat. autoPause cuts the previous sample so beats do not overlap. Each voice has nine
     * samples and numCount is at most 9, so the index stays in range. Until the voices have
     * loaded, the beat shows but makes no sound.
     */
    private void startMusicPlayHandler() {
        soundPool.autoPause();
        // Highlights the beat that is about to sound.
        initDianData(numCount, dianPosition);
        if (currentMusic != null) {
            // Plays at full left and right volume, priority 0, with no loop and normal rate.
            soundPool.play(currentMusic[dianPosition], 1, 1, 0, 0, 1);
        }
        // For example, with numCount 3 the position runs 0, 1, 2, 0.
        dianPosition = (dianPosition + 1) % (numCount);
        // The tick reschedules itself, so the loop keeps going until message 1 is removed.
        mHandler.sendEmptyMessageDelayed(1, delayedTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing frees every loaded sample, which ends playback for good for this fragment.
        if (soundPool != null) {
            soundPool.release();
        }
    }

    /**
     * 获取音乐类型列表
     */
    public List<TypeBean> getMusicList(SoundPool soundPool) {
        List<TypeBean> list = new ArrayList<>();
        int[] tone1 = loadSoundPool(soundPool, R.raw.tone2_lulu1, R.raw.tone2_lulu2, R.raw.tone2_lulu3, R.raw.tone2_lulu4, R.raw.tone2_lulu5, R.raw.tone2_lulu6, R.raw.tone2_lulu7, R.raw.tone2_lulu8, R.raw.tone2_lulu9);
        list.add(new TypeBean(4, "可爱露露", tone1, false));
        tone1 = loadSoundPool(soundPool, R.raw.tone_nv1, R.raw.tone_nv2, R.raw.tone_nv3, R.raw.tone_nv4, R.raw.tone_nv5, R.raw.tone_nv6, R.raw.tone_nv7, R.raw.tone_nv8, R.raw.tone_nv9);
        list.add(new TypeBean(0, "美女甜甜", tone1, true));
        tone1 = loadSoundPool(soundPool, R.raw.tone1_sichuan1, R.raw.tone1_sichuan2, R.raw.tone1_sichuan3, R.raw.tone1_sichuan4, R.raw.tone1_sichuan5, R.raw.tone1_sichuan6, R.raw.tone1_sichuan7, R.raw.tone1_sichuan8, R.raw.tone1_sichuan9);
        list.add(new TypeBean(1, "四川美女", tone1, false));
        tone1 = loadSoundPool(soundPool, R.raw.tone3_yi1, R.raw.tone3_yi2, R.raw.tone3_yi3, R.raw.tone3_yi4, R.raw.tone3_yi5, R.raw.tone3_yi6, R.raw.tone3_yi7, R.raw.tone3_yi8, R.raw.tone3_yi9);
        list.add(new TypeBean(3, "艺校女生", tone1, false));
        tone1 = loadSoundPool(soundPool, R.raw.mingyue1, R.raw.mingyue2, R.raw.mingyue3, R.raw.mingyue4, R.raw.mingyue5, R.raw.mingyue6, R.raw.mingyue7, R.raw.mingyue8, R.raw.mingyue9);
        list.add(new TypeBean(5, "明月姑娘", tone1, false));
        return list;
    }

    /**
     * load returns ids at once while decoding continues in the background; element i of the result
     * is the sample for beat i.
     */
    private int[] loadSoundPool(SoundPool soundPool, int tone1, int tone2, int tone3, int tone4, int tone5, int tone6, int tone7, int tone8, int tone9) {
        int load1 = soundPool.load(getActivity(), tone1, 1);
        int load2 = soundPool.load(getActivity(), tone2, 1);
        int load3 = soundPool.load(getActivity(), tone3, 1);
        int load4 = soundPool.load(getActivity(), tone4, 1);
        int load5 = soundPool.load(getActivity(), tone5, 1);
        int load6 = soundPool.load(getActivity(), tone6, 1);
        int load7 = soundPool.load(getActivity(), tone7, 1);
        int load8 = soundPool.load(getActivity(), tone8, 1);
        int load9 = soundPool.load(getActivity(), tone9, 1);
        int[] tones = new int[]{load1, load2, load3, load4, load5, load6, load7, load8, load9};
        return tones;
    }


    /**
     * Builds the voice popup, whose adapter gets the same list that the loader thread fills.
     */
    private void initedMusicPop() {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_music, null);
        duosheMsc = view.findViewById(R.id.pop_music_list);
        musicPopup = new CustomPopupWindow.Builder(getActivity())
                .view(view)
                .isFullScreen(true)
                .isFocusable(true)
                .addViewOnclick(R.id.pop_music_cancle, v -> {
                    if (musicPopup.isShowing()) {
                        musicPopup.dismiss();
                    }
                })
                .addViewOnclick(R.id.pop_music_confirm, v -> {
                    if (musicPopup.isShowing()) {
                        musicPopup.dismiss();
                    }
                })
                .build();
        musicPopup.setClippingEnabled(false);

        LinearLayout.LayoutParams params;
        mSoundEffectTypeChoiceDialogAdapter = new MusicCopyAdapter(getActivity());
        duosheMsc.setAdapter(mSoundEffectTypeChoiceDialogAdapter);
        mSoundEffectTypeChoiceDialogAdapter.setData(mSoundEffectTypeChoiceDialogValues);
        // Clears every play flag and then sets the chosen one, so only that row is marked. It
        // swaps in the new samples and, if playing, restarts from beat 0.
        duosheMsc.setOnItemClickListener((parent, convertView, position, id) -> {
            for (TypeBean bean :
                    mSoundEffectTypeChoiceDialogValues) {
                bean.setPlay(false);
            }
            currentMusic = mSoundEffectTypeChoiceDialogValues.get(position).getMusicData();
            mSoundEffectTypeChoiceDialogValues.get(position).setPlay(true);
            mSoundEffectTypeChoiceDialogAdapter.notifyDataSetChanged();

            if (btnPlay.isSelected()) {
                dianPosition = 0;
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(1, 0);
            }
            if (musicPopup.isShowing()) {
                musicPopup.dismiss();
            }
        });
        params = (LinearLayout.LayoutParams) duosheMsc.getLayoutParams();
        // The bottom margin equals the navigation bar height, which keeps the list above that bar
        // in the full-screen popup.
        params.bottomMargin = PhoneUtils.getNavigationBarHeight(getActivity());
        duosheMsc.setLayoutParams(params);
    }

    /**
     * Decodes the resource, scales it to the exact pixel size given, and applies the screen
     * density only when the bitmap has none.
     */
    public BitmapDrawable getNewDrawable(Activity activity, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId); //根据资源图片获取bitmap
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            bitmapDrawable.setTargetDensity(activity.getResources().getDisplayMetrics());
        }
        return bitmapDrawable;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Popups are closed when the screen stops, but the beat loop is left as it is.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (musicPopup.isShowing()) {
            musicPopup.dismiss();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 不可见时停止节拍
        if (!isVisibleToUser && !firstEnter) {
            mHandler.removeMessages(1);
            btnPlay.setSelected(false);
        }
    }

    /**
     * Stays true until the first onResume, guarding setUserVisibleHint from touching views too
     * early.
     */
    private boolean firstEnter = true;

    @Override
    public void onResume() {
        super.onResume();
        // 第一次进入不执行暂停音乐的操作
        firstEnter = false;
    }

    /**
     * Message what 1 means one beat tick.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private HomeActivity homeActivity;

    /**
     * Holds the fragment weakly so delayed ticks do not keep it reachable; once the fragment is
     * gone, ticks are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<MeiHomeFragment> fragmentRef;

        private MyHandler(MeiHomeFragment meiHomeFragment) {
            fragmentRef = new WeakReference<>(meiHomeFragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            MeiHomeFragment meiHomeFragment = fragmentRef.get();
            if (meiHomeFragment == null) return;
            // Only what 1 has a meaning, and every other message is ignored.
            switch (msg.what) {
                case 1:
                    meiHomeFragment.startMusicPlayHandler();
                    break;
                default:
                    break;
            }
        }
    }
}
