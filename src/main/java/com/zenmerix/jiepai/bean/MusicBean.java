/*
 * Holds a metronome sound for the sound list: its name, its two sample ids and a play flag that
 * marks the sound in use.
 */
package com.zenmerix.jiepai.bean;

/**
 * A metronome sound: the SoundPool ids of its strong (first beat) and weak samples.
 */
public class MusicBean {
    private final String name;
    private final int strongSound;
    private final int weakSound;
    /**
     * Mutable, so the list can move the tick from one sound to another without rebuilding the
     * beans.
     */
    private boolean play;
    private final int type;

    public MusicBean(String name, int strongSound, int weakSound, boolean play, int type) {
        this.name = name;
        this.strongSound = strongSound;
        this.weakSound = weakSound;
        this.play = play;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getStrongSound() {
        return strongSound;
    }

    public int getWeakSound() {
        return weakSound;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
