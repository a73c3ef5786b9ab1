/*
 * Holds one voice entry: an int type, a display name and an array of sample ids, all fixed when
 * built, plus a play flag that setPlay can change later.
 */
package com.zenmerix.jiepai.ui.nv.bean;

/**
 * A voice: its name and the SoundPool ids of its nine counted samples.
 */
public class TypeBean {
    private final int type;
    private final String typeName;
    private final int[] musicData;
    private boolean play;

    public TypeBean(int type, String typeName, int[] musicData, boolean play) {
        this.type = type;
        this.typeName = typeName;
        this.musicData = musicData;
        this.play = play;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns the array itself, not a copy, so a caller that writes into it changes this bean's
     * ids.
     */
    public int[] getMusicData() {
        return musicData;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
