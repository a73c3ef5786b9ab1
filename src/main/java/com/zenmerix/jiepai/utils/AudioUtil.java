/*
 * Wraps the system AudioManager to read the maximum and current media volume and to set it; each
 * getInstance call builds a new wrapper.
 */
package com.zenmerix.jiepai.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Media (STREAM_MUSIC) volume, in the device's own steps.
 */
public class AudioUtil {
    private final AudioManager mAudioManager;

    private AudioUtil(Context context) {
        // Keeps the application context's service, not one tied to the passed context.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioUtil getInstance(Context context) {
        return new AudioUtil(context);
    }

    public int getMediaMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMediaVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setMediaVolume(int volume) {
        // Flags 0 shows no volume UI; volume is expected between 0 and getMediaMaxVolume.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
