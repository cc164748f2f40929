/*
 * Plays short UI sounds from the app's assets through one SoundPool created on first use. The
 * first request for a sound loads the asset, and the sound plays from onLoadComplete once
 * SoundPool finishes; later requests replay the cached sample at once. The ready flag rejects new
 * requests while a load is pending, so a tap during loading is dropped rather than queued.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.util.ImageUtils;

import java.io.IOException;
import java.util.HashMap;

public class SoundPlayer implements SoundPool.OnLoadCompleteListener {

    /**
     * Created without locking on the first getInstance call.
     */
    private static SoundPlayer instance = null;

    private SoundPool soundPool;

    /**
     * Maps a soundFiles index to the sample id SoundPool.load returned; filled as soon as load is
     * called, before loading completes.
     */
    private HashMap<Integer, Integer> loadedSounds;

    /**
     * Selected by position in playSound; there are 33 entries, so ids 0 to 32 are accepted, and
     * 10, for example, plays sounds/Switch_1.ogg.
     */
    private final String[] soundFiles = new String[] { "sounds/Tap_1.ogg", "sounds/Tap_2.ogg", "sounds/Tap_3.ogg", "sounds/Tap_4.ogg", "sounds/Tap_5.ogg",
            "sounds/Tap_6.ogg", "sounds/Tap_7.ogg", "sounds/Tap_8.ogg", "sounds/Tap_9.ogg", "sounds/Tap_10.ogg", "sounds/Switch_1.ogg",
            "sounds/Switch_2.ogg", "sounds/Switch_3.ogg", "sounds/Switch_4.ogg", "sounds/Switch_5.ogg", "sounds/Switch_6.ogg", "sounds/Scifi_1.ogg",
            "sounds/Scifi_2.ogg", "sounds/Scifi_3.ogg", "sounds/Scifi_4.ogg", "sounds/Scifi_5.ogg", "sounds/Scifi_6.ogg",
            "sounds/Cartoon_1.ogg", "sounds/Cartoon_2.ogg", "sounds/Cartoon_3.ogg", "sounds/Cartoon_4.ogg", "sounds/Metal_1.ogg", "sounds/Metal_2.ogg",
            "sounds/Metal_3.ogg", "sounds/Metal_4.ogg", "sounds/Metal_5.ogg", "sounds/Water_1.ogg", "sounds/Water_2.ogg" };

    // False while a sound is being loaded
    private boolean ready;

    private SoundPlayer() {
        ready = true;
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * Returns without effect when sound effects are off, a load is pending or the id is out of
     * range. ready is cleared before any work and set again on a cached play, a failed load or in
     * onLoadComplete.
     */
    public void playSound(int soundId, boolean isSoundEffect) {
        if (!isSoundEffect || !ready || soundId < 0 || soundId >= soundFiles.length) {
            return;
        }

        ready = false;

        if (loadedSounds == null) {
            loadedSounds = new HashMap<Integer, Integer>();
        }

        if (soundPool == null) {
            int maxStreams = 16;
            // Up to 16 sounds can overlap on the music stream.
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 100);
            soundPool.setOnLoadCompleteListener(this);
        }

        // If I loaded, just play.
        if (loadedSounds.containsKey(soundId)) {
            ready = true;
            int value = loadedSounds.get(soundId);
            playLoadedSound(value);
        } else {
            AssetFileDescriptor afd = null;
            try {
                afd = LauncherApplication.getInstance().getApplicationContext().getAssets().openFd(soundFiles[soundId]);
                if (soundPool != null) {
                    // Loading is asynchronous: the sample plays later from onLoadComplete, which
                    // also sets ready back to true.
                    int value = soundPool.load(afd, 1);
                    loadedSounds.put(soundId, value);
                }
            } catch (IOException e) {
                // Resetting ready on failure keeps one unreadable asset from blocking every later
                // request.
                ready = true;
                e.printStackTrace();
            } catch (Exception e) {
                ready = true;
                e.printStackTrace();
            } finally {
                ImageUtils.closeQuietly(afd);
            }
        }
    }

    private void playLoadedSound(int poolId) {
        // Volume is the music stream's current level over its maximum, so 7 of 15 gives about
        // 0.47, used for both channels; the sample plays once, at priority 1 and normal rate.
        float streamVolume = 0.0f;
        AudioManager audioMgr = (AudioManager) LauncherApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        streamVolume = (float) audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        streamVolume = (float) audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) / streamVolume;
        soundPool.play(poolId, streamVolume, streamVolume, 1, 0, 1.0f);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Plays the sample that just finished loading and lets playSound accept new requests
        // again.
        if (this.soundPool != null) {
            playLoadedSound(sampleId);
        }
        ready = true;
    }
}
