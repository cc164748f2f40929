/*
 * Binds a seek bar to the ring stream volume. Committing a position writes it as a whole volume
 * step, and one receiver registered for volume and ringer-mode broadcasts pushes outside changes
 * back into the bar. syncProgress lets the single volume broadcast caused by the slider's own
 * write pass without moving the bar. onRelease unregisters the receiver and needs seekBar still
 * set to do so.
 */
package com.melviria.launcherstyleoppof5theme.controlcenter.slider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.controlcenter.SimpleSeekBar;

public class VolumeSlider implements SimpleSeekBar.OnProgressChangeListener {

    private SimpleSeekBar seekBar;
    BroadcastReceiver receiver;
    // When true, volume broadcasts update the slider position
    boolean syncProgress = true;

    public VolumeSlider(SimpleSeekBar seekBar) {
        this.seekBar = seekBar;
        this.receiver = new VolumeReceiver();

        Context context = seekBar.getContext();
        IntentFilter intentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        // The same receiver instance is registered for both actions and tells them apart in
        // onReceive.
        context.registerReceiver(receiver, intentFilter);

        intentFilter = new IntentFilter("android.media.RINGER_MODE_CHANGED");
        context.registerReceiver(receiver, intentFilter);

        seekBar.setProgress(getVolumeRatio());
    }

    private class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                // Skips the one broadcast expected from onProgressCommitted, then re-arms.
                if (syncProgress) {
                    seekBar.setProgress(getVolumeRatio());
                }
                syncProgress = true;
            } else if (action.equals("android.media.RINGER_MODE_CHANGED")) {
                switch (getRingerMode(context)) {
                    // Silent and vibrate both show an empty bar regardless of the stored ring
                    // volume.
                    case AudioManager.RINGER_MODE_SILENT:
                        seekBar.setProgress(0f);
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        seekBar.setProgress(0f);
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        seekBar.setProgress(getVolumeRatio());
                        break;
                    // Any other mode is treated like normal.
                    default:
                        seekBar.setProgress(getVolumeRatio());
                        break;
                }
            }
        }
    }

    @Override
    public void onProgressCommitted(GLView glView, float progress) {
        AudioManager audioManager = (AudioManager) glView.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Truncates toward zero, e.g. maximum 7 and progress 0.5 give step 3; the top step is
        // reached only at progress 1.
        int volume = (int)(progress * audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        // Only a real change is broadcast, so only then is the next broadcast skipped.
        syncProgress = volume == audioManager.getStreamVolume(AudioManager.STREAM_RING);
        // Flag 0 sets the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
    }

    private float getVolumeRatio() {
        AudioManager audioManager = (AudioManager) seekBar.getContext().getSystemService(Context.AUDIO_SERVICE);
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Fraction of the maximum, e.g. step 3 of 7 gives about 0.43.
        final float result =  (float)audioManager.getStreamVolume(AudioManager.STREAM_RING)/maxVolume;
        return result;
    }

    private int getRingerMode(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int ringer = audioManager.getRingerMode();
            return ringer;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Reached only when reading the mode throws; the bar then follows the stored volume.
        return AudioManager.RINGER_MODE_NORMAL;
    }

    @Override
    public void onRelease() {
        if (receiver != null) {
            // Unregistered through the seek bar's context, so this must happen before seekBar is
            // cleared.
            seekBar.getContext().unregisterReceiver(receiver);
            receiver = null;
        }

        if (seekBar != null) {
            seekBar = null;
        }
    }
}
