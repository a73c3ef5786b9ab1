/*
 * Builds the lists the metronome screen shows and pushes some of them to the view: the
 * time-signature choices, the beat dots for one bar, the tempo choices, and the sound sets loaded
 * into a caller's SoundPool. Selection state lives in the beans themselves, so each build marks
 * one index and clears or leaves the rest unset. Tempo values and list positions are tied by a
 * fixed offset of 40, which getNumbers and getNumbersPosition must keep in step. Volume is read
 * through AudioUtil and reduced to tenths.
 */
package com.zenmerix.jiepai.mvp.persenter;

import android.content.Context;
import android.media.SoundPool;

import com.zenmerix.jiepai.R;
import com.zenmerix.jiepai.bean.DianBean;
import com.zenmerix.jiepai.bean.ModelBean;
import com.zenmerix.jiepai.bean.MusicBean;
import com.zenmerix.jiepai.constant.Constant;
import com.zenmerix.jiepai.mvp.views.IMainActivityViews;
import com.zenmerix.jiepai.utils.AudioUtil;
import com.zenmerix.jiepai.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivityPersenter {

    private IMainActivityViews views;
    private Context mContext;

    public MainActivityPersenter(IMainActivityViews views,Context mContext){
        this.views = views;
        this.mContext = mContext;
    }

    /**
     * Rebuilds all nine choices on every call, and the int is the beats per bar, the numerator of
     * the label. A clickPosition outside 0..8 leaves none selected.
     */
    public void initJpData(int clickPosition){
        List<ModelBean> mList = new ArrayList<>();
        mList.add(new ModelBean(false, "2/4", 2));
        mList.add(new ModelBean(false, "3/4", 3));
        mList.add(new ModelBean(false, "4/4", 4));
        mList.add(new ModelBean(false, "3/8", 3));
        mList.add(new ModelBean(false, "6/8", 6));
        mList.add(new ModelBean(false, "8/8", 8));
        mList.add(new ModelBean(false, "5/4", 5));
        mList.add(new ModelBean(false, "7/8", 7));
        mList.add(new ModelBean(false, "9/8", 9));

        for (int i = 0; i < mList.size(); i++) {
            if (clickPosition == i) {
                mList.get(i).setSelected(true);
            }
        }
        views.updateJpData(mList);
    }

    /**
     * Each set loads a strong and a weak sample. SoundPool.load returns an ID at once while
     * decoding goes on, so a sound may not play until loading has finished. Calling this again on
     * the same pool loads every sample again under new IDs.
     */
    public List<MusicBean> initMusic(SoundPool soundPool){
        List<MusicBean> soundList = new ArrayList<>();

        int[] hl1 = loadSoundPool(soundPool,R.raw.h,R.raw.l);
        soundList.add(new MusicBean("默认", hl1[0], hl1[1],false, 0));
        int[] soundB = loadSoundPool(soundPool,R.raw.strong_classic,R.raw.weak_classic);
        soundList.add(new MusicBean("经典", soundB[0], soundB[1],false, 1));
        int[] soundP = loadSoundPool(soundPool,R.raw.strong_collider,R.raw.weak_collider);
        soundList.add(new MusicBean("触发器", soundP[0], soundP[1],false, 1));
        int[] soundH = loadSoundPool(soundPool,R.raw.strong_drum,R.raw.weak_drum);
        soundList.add(new MusicBean("小鼓", soundH[0], soundH[1],false, 3));
        int[] soundS = loadSoundPool(soundPool,R.raw.strong_gentle,R.raw.weak_gentle);
        soundList.add(new MusicBean("轻敲", soundS[0], soundS[1], false,4));
        int[] soundT = loadSoundPool(soundPool,R.raw.strong_hihat,R.raw.weak_hihat);
        soundList.add(new MusicBean("踩镲", soundT[0], soundT[1], false, 5));
        int[] soundA = loadSoundPool(soundPool,R.raw.strong_pulse,R.raw.weak_pulse);
        soundList.add(new MusicBean("脉冲", soundA[0], soundA[1], false, 6));
        int[] soundRY = loadSoundPool(soundPool,R.raw.strong_pulse2,R.raw.weak_pulse2);
        soundList.add(new MusicBean("电脉冲", soundRY[0], soundRY[1], false, 7));
        int[] soundK = loadSoundPool(soundPool,R.raw.strong_saw,R.raw.weak_saw);
        soundList.add(new MusicBean("电锯", soundK[0], soundK[1], false, 8));
        int[] hy = loadSoundPool(soundPool,R.raw.strong_sinus,R.raw.weak_sinus);
        soundList.add(new MusicBean("传感器", hy[0], hy[1], false, 9));
        int[] soundS1 = loadSoundPool(soundPool,R.raw.strong_square,R.raw.weak_square);
        soundList.add(new MusicBean("方形", soundS1[0], soundS1[1], false, 10));
        int[] bs = loadSoundPool(soundPool,R.raw.strong_triangle,R.raw.weak_triangle);
        soundList.add(new MusicBean("三角", bs[0], bs[1], false, 11));
        int[] ls = loadSoundPool(soundPool,R.raw.strong_woodblock,R.raw.weak_woodblock);
        soundList.add(new MusicBean("木鱼", ls[0], ls[1], false, 12));
        return soundList;
    }

    /**
     * Marks only the entry at position as playing and clears all others, changing the given list
     * in place and returning that same list. An out-of-range position clears every entry.
     */
    public List<MusicBean> setData(List<MusicBean> mList,int position){
        for (int i = 0; i < mList.size(); i++) {
            if (position == i) {
                mList.get(i).setPlay(true);
            } else {
                mList.get(i).setPlay(false);
            }
        }
        return mList;
    }

    private int[] loadSoundPool(SoundPool soundPool, int s, int w) {
        int[] soundid = new int[2];
        soundid[0] = soundPool.load(mContext,s, 1);
        soundid[1] = soundPool.load(mContext,w, 1);
        return soundid;
    }

    /**
     * Makes one dot per beat and lights only the dot at currentCount. For count 4 and currentCount
     * 0 the flags are true, false, false, false, while a currentCount of -1 or of count lights
     * none.
     */
    public void initDianData(int count,int currentCount){
        List<DianBean> mDianList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (currentCount == i) {
                mDianList.add(new DianBean(1, true));
            } else {
                mDianList.add(new DianBean(1, false));
            }
        }
        views.updateDianData(mDianList);
    }

    public float getVolumeBFB(){
        int maxVolume = AudioUtil.getInstance(mContext).getMediaMaxVolume();
        int volume = AudioUtil.getInstance(mContext).getMediaVolume();
        //当前媒体音量占最大音量的十分位
        int v = volume * 10 / maxVolume;
        // Integer division truncates: volume 7 of max 15 gives 70/15 = 4, returned as 0.4. Only
        // full volume reaches 1.
        if (maxVolume == volume) {
            return Float.parseFloat("1");
        } else {

            return Float.parseFloat("0." + v);
        }
    }

    /**
     * Returns 201 tempo strings from "40" to "240", where index i holds 40 + i.
     */
    public ArrayList getNumbers() {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < 201; i++) {
            arrayList.add(40 + i + "");
        }
        return arrayList;
    }

    public int getNumbersPosition(){
        // Turns the stored tempo into its index in getNumbers, so with no saved value the default
        // 122 maps to index 82.
        return SharedPreferencesUtils.getIntData(mContext,Constant.SUDU,122)-40;
    }
}
