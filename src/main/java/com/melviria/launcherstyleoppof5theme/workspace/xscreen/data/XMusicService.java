/*
 * Runs music playback as a started service driven by PLAY_PAUSE, NEXT, PREVIOUS and STOP intent
 * actions. It plays from the song list shared by MusicManager, with a current index that
 * Preferences keeps between service instances. Playing a song resets or creates one MediaPlayer
 * and prepares it asynchronously. Once prepared, the player seeks to the stored position and
 * starts when the seek completes, with broadcasts announcing play state and index changes. Pausing
 * stores the position and schedules stopSelf after 20 seconds, which a later start cancels;
 * finishing a song advances with wrap-around.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.MusicManager;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.io.IOException;
import java.util.List;

public class XMusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {
	private MediaPlayer player = null;
	private List<XMusicRetriever.Song> playlist;
	private int currentIndex = 0;
	private int playPosition;
	private boolean serviceAlive = false;
	/**
	 * Scheduled by pausePlayback; cancelled when playback resumes or the service is destroyed.
	 */
	private Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			stopSelf();
		}
	};
	/**
	 * A single retry of the playlist fetch, posted by onCreate when the list was empty or null.
	 */
	private Runnable loadRunnable = new Runnable() {
      @Override
      public void run() {
          playlist = MusicManager.getInstance().getSongs();
      }
  };

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Logger.info(XMusicService.class, "onCreate", "onCreate");
		playlist = MusicManager.getInstance().getSongs();
		if (playlist == null || playlist.size() == 0) {
		    TaskRunner.postDelayed(loadRunnable, 5000);
		}
		serviceAlive = true;
		currentIndex = Preferences.getInstance(this).getInt("key_music_play_index", 0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if ("com.gtp.launcher.music.action.PLAY_PAUSE".equals(action)) {
			if (player != null && player.isPlaying()) {
				pausePlayback();
			} else {
				// Playing again after a pause replays the current song from playPosition: paused
				// at 45000 ms, it is prepared anew and seeks to 45000.
				startPlayback();
			}
		} else if ("com.gtp.launcher.music.action.NEXT".equals(action)) {
			playNext();
		} else if ("com.gtp.launcher.music.action.PREVIOUS".equals(action)) {
			playPrevious();
		} else if ("com.gtp.launcher.music.action.STOP".equals(action)) {
			if (intent.getBooleanExtra("isStopService", false)) {
				stopSelf();
			} else {
				pausePlayback();
			}
			
		}
		return START_NOT_STICKY;
	}

	public void preparePlayer() {
		if (player == null) {
			player = new MediaPlayer();
			player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			player.setOnCompletionListener(this);
			player.setOnPreparedListener(this);
			player.setOnErrorListener(this);
		} else {
			// reset returns the existing player to its idle state, so a new data source can be
			// set.
			player.reset();
		}
	}

	public void pausePlayback() {
		if (player != null && player.isPlaying()) {
			playPosition = player.getCurrentPosition();
			player.pause();
			Intent intent = new Intent("com.gtp.launcher.music.action.PLAY_PAUSE");
			intent.putExtra("isPlay", false);
			LauncherApplication.getInstance().getApplicationContext().sendBroadcast(intent);
			TaskRunner.postDelayed(stopRunnable, 20 * 1000);
		}
	}

	public void startPlayback() {
		if (playlist != null && playlist.size() != 0) {
			// A saved index can outlast a shorter playlist; for example, index 5 with 3 songs
			// restarts at 0.
			if (currentIndex >= playlist.size()) {
				currentIndex = 0;
			}
			playUri(playlist.get(currentIndex).getContentUri());
			// CHANGED is sent as soon as preparation is requested, before the song actually
			// starts.
			Intent intent = new Intent("com.gtp.launcher.music.action.CHANGED");
			intent.putExtra("play_index", currentIndex);
			LauncherApplication.getInstance().getApplicationContext().sendBroadcast(intent);
		}
		
	}

	public void playNext() {
		if (playlist != null && playlist.size() != 0) {
			playPosition = 0;
			// With 3 songs, index 2 wraps to 0. playPrevious mirrors this, taking index 0 to 2.
			if (currentIndex >= playlist.size() - 1) {
				currentIndex = 0;
			} else {
				currentIndex++;
			}
			startPlayback();
		}
	}

	public void playPrevious() {
		if (playlist != null && playlist.size() != 0) {
			playPosition = 0;
			if (currentIndex <= 0) {
				currentIndex = playlist.size() - 1;
			} else {
				currentIndex--;
			}
			startPlayback();
		}
	}

	public void playUri(Uri uri) {
		preparePlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(this, uri);
			// Preparation finishes in onPrepared, or in onError if it fails.
			player.prepareAsync();
			player.setScreenOnWhilePlaying(true);
		} catch (IOException ex) {
			Toast.makeText(LauncherApplication.getInstance().getApplicationContext(), R.string.xscreen_music_no_song_alert, Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}

	/** used for service destroy **/
	void releasePlayer(boolean force) {
		// Without force, only the playlist reference is dropped and the player is kept.
		if (force && player != null) {
			player.release();
			player = null;
		}
		if (playlist != null) {
			playlist = null;
		}
	}

	@Override
	public void onPrepared(final MediaPlayer player) {
		// The player parameter shadows the field, so the field is named explicitly. A failure here
		// shows the no-song toast instead of starting.
		try {
			this.player.seekTo(playPosition);
			this.player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
				    XMusicService.this.player.start();
				    // playback resumed after a pause: cancel any pending self-stop
				    if (serviceAlive) {
                      TaskRunner.removeCallbacks(stopRunnable);
                    }
				    
				}
			});
			Intent intent = new Intent("com.gtp.launcher.music.action.PLAY_PAUSE");
			intent.putExtra("isPlay", true);
			LauncherApplication.getInstance().getApplicationContext().sendBroadcast(intent);
		} catch (Exception ex) {
			Toast.makeText(LauncherApplication.getInstance().getApplicationContext(), R.string.xscreen_music_no_song_alert, Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		playNext(); // if file list has only one item, means single repeat.
	}

	@Override
	public void onDestroy() {
		Logger.error(XMusicService.class, "onDestroy", "onDestroy");
		serviceAlive = false;
		releasePlayer(true);
		// Saves the index under the key onCreate reads back, so the next instance resumes at the
		// same song.
		Preferences.getInstance(LauncherApplication.getInstance().getApplicationContext()).putInt("key_music_play_index", currentIndex);
		try {
		    TaskRunner.removeCallbacks(stopRunnable);
		    TaskRunner.removeCallbacks(loadRunnable);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		// Returning true marks the error handled, so MediaPlayer does not follow it with
		// onCompletion. Resetting the player leaves playback stopped until the next command.
		Logger.error(XMusicService.class, "onError", "onError");
		preparePlayer();
		return true;
	}
}
