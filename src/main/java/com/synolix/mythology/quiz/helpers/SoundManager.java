/*
 * Wraps one SoundPool for short effects. load returns the ID that play takes, the volume is kept
 * as a 0–1 fraction and applied to both channels, and release frees the pool.
 */
package com.synolix.mythology.quiz.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
    SoundPool soundPool;
    Context context;
    float volume = 1f;

    public SoundManager(Context context) {
        this.context = context;
        // At most four streams play at once.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    }

    public int load(int rawResId) {
        return soundPool.load(context, rawResId, 1);
    }

    // volume in percent
    public void setVolume(float volume) {
        // For example, 100 becomes 1.0 and 50 becomes 0.5.
        this.volume = volume / 100f;
    }

    public void play(int soundId) {
        // Priority 1, loop 0 plays the sound once, and rate 1 is normal speed.
        soundPool.play(soundId, volume, volume, 1, 0, 1f);
    }

    public void release() {
        soundPool.release();
    }
}
