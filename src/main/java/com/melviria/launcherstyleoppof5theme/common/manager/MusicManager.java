/*
 * Coordinates music data for the screen widgets through one shared manager. register() starts an
 * asynchronous song load through MusicRetrieveTask and registers receivers for track-change,
 * play/pause and phone-state broadcasts. onRetrieved stores the loaded songs, sets the has-music
 * flag and announces it with a LOADED broadcast. A track-change broadcast selects a song by index
 * and calls every listener's onTrackChanged. A ringing or active call sends a STOP intent to
 * XMusicService. Removing the last listener, or disabling the manager, calls release, which
 * cancels loading, clears state, unregisters the receivers and drops the singleton.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.MusicData;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.MusicRetrieveTask;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.MusicText;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XMusicRetriever;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XMusicService;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐管理器
 *
 */
public class MusicManager implements MusicRetrieveTask.RetrieveListener {
	/**
	 * Cleared by release, so the next getInstance returns a fresh manager that has not been
	 * started.
	 */
	private static MusicManager sInstance;

	private XMusicRetriever mRetriever;
	private MusicRetrieveTask mLoadTask;
	private List<XMusicRetriever.Song> mSongs;

	private XMusicRetriever.Song mCurrentSong;
	/**
	 * Set only from the "isPlay" extra of PLAY_PAUSE broadcasts; false until one arrives.
	 */
	private boolean mIsPlaying = false;

	/**
	 * Starts true, so music counts as available until onRetrieved reports an empty list.
	 */
	private boolean mHasMusic = true;

	private List<MusicListener> mListeners;
	/**
	 * True between register and release. createRequest uses it to start the manager lazily, and
	 * release uses it to decide whether there are receivers to unregister.
	 */
	private boolean mStarted= false;

	private BroadcastReceiver mMusicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if ("com.gtp.launcher.music.action.CHANGED".equals(action)) {
					// The index points into mSongs. A broadcast that arrives before songs load, or
					// with index 5 when there are 3 songs, is dropped without notifying listeners.
					int playIndex = intent.getIntExtra("play_index", 0);
					if (mSongs == null || playIndex < 0 || playIndex >= mSongs.size()) {
						return;
					}
					mCurrentSong = mSongs.get(playIndex);

					if (mListeners != null) {
						for(MusicListener listener:mListeners){
							if(listener!=null){
								listener.onTrackChanged();
							}
						}
					}
				}
				// This is checked on its own rather than in an else branch, but an intent carries
				// only one action, so at most one block runs.
				if ("com.gtp.launcher.music.action.PLAY_PAUSE".equals(action)) {
					mIsPlaying = intent.getBooleanExtra("isPlay", false);
				}
			}
		}
	};
	
	private BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The call state is read from TelephonyManager rather than from the intent's extras.
			// Ringing and off-hook both send STOP with isStopService false. Idle does nothing, so
			// playback is not restarted after a call.
			TelephonyManager telephonyService = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
             switch (telephonyService.getCallState()) {   
                 case TelephonyManager.CALL_STATE_IDLE:   
                     break;   
                 case TelephonyManager.CALL_STATE_OFFHOOK:   
                     stopMusicService(false);
                     break;   
                 case TelephonyManager.CALL_STATE_RINGING:   
                	 stopMusicService(false);
                 break;   
                 default:   
                     break;   
             } 

		}
	};

	private MusicManager() {
	}

	public static MusicManager getInstance() {
		if (sInstance == null) {
			sInstance = new MusicManager();
		}
		return sInstance;
	}

	/**
	 * The lists are created only if they are absent, so a repeated call keeps existing listeners.
	 * Each call still starts a new song load.
	 */
	public void register() {
		mStarted= true;
		if (mListeners == null) {
			mListeners = new ArrayList<MusicListener>();
		}
		if (mSongs == null) {
			mSongs = new ArrayList<XMusicRetriever.Song>();
		}
		loadSongs();
		IntentFilter musicChangeFilter = new IntentFilter();
		musicChangeFilter.addAction("com.gtp.launcher.music.action.CHANGED");
		musicChangeFilter.addAction("com.gtp.launcher.music.action.PLAY_PAUSE");

		LauncherApplication.getInstance().getApplicationContext()
				.registerReceiver(mMusicReceiver, musicChangeFilter);
		
		IntentFilter phoneStateFilter= new IntentFilter();
		phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		LauncherApplication.getInstance().getApplicationContext().registerReceiver(mPhoneStateReceiver, phoneStateFilter);
	}

	/**
	 * Replaces the retriever and task on every call; the result comes back through onRetrieved,
	 * since this manager is the task's listener.
	 */
	public void loadSongs() {
		mRetriever = new XMusicRetriever(LauncherApplication.getInstance().getApplicationContext().getContentResolver());
		mLoadTask = new MusicRetrieveTask(mRetriever, this);
		mLoadTask.execute();
	}

	/**
	 * The type decides the class: type 30 with an item gives MusicText(30, item), and type 12
	 * gives MusicData(12, item). If args[0] is present it must be an XScreenItem.
	 */
	public XElement createRequest(int requestType, Object... args) {
		XElement data = null;
		// request types 30, 34 and 35 are music texts
		if (args != null && args.length > 0) {
			if (requestType == 30
					|| requestType == 34
					|| requestType == 35) {
				data = new MusicText(requestType,
						(XScreenItem) args[0]);
			} else {
				data = new MusicData(requestType, (XScreenItem) args[0]);
			}
		} else {
			if (requestType == 30
					|| requestType == 34
					|| requestType == 35) {
				data = new MusicText(requestType);
			} else {
				data = new MusicData(requestType);
			}
		}
		// Asking for any element starts the manager if it has not been started.
		if (!mStarted) {
			MusicManager.getInstance().register();
		}

		return data;
	}

	/**
	 * Ignored before register creates the list and after release nulls it.
	 */
	public void addListener(MusicListener listener) {
		if (mListeners != null) {
			mListeners.add(listener);
		}
	}

	/**
	 * An empty list releases the whole manager, not just this listener.
	 */
	public void removeListener(MusicListener listener) {
		if (mListeners != null) {

			mListeners.remove(listener);
			if (mListeners.size() <= 0) {
				release();
			}

		}
	}

	public XMusicRetriever.Song getCurrentSong() {
		return mCurrentSong;
	}

	public List<XMusicRetriever.Song> getSongs() {
		return mSongs;
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}

	public boolean hasMusic() {
		return mHasMusic;
	}

	public void release() {
		// mStarted is captured before it is cleared, so the receivers are unregistered only when
		// register put them in place; unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		boolean wasStarted = mStarted;
		mStarted= false;
		sInstance = null;
		mListeners = null;
		mCurrentSong = null;
		// The load is cancelled and the retriever released only when both exist, that is, after
		// loadSongs has run.
		if(mRetriever!=null&&mLoadTask!=null){
			mLoadTask.cancel(true);
			mRetriever.release();
		}
		if (mSongs != null) {
			mSongs.clear();
			mSongs = null;
		}
		if (wasStarted) {
			LauncherApplication.getInstance().getApplicationContext().unregisterReceiver(mMusicReceiver);
			LauncherApplication.getInstance().getApplicationContext().unregisterReceiver(mPhoneStateReceiver);
		}
	}

	public boolean isEnabled() {
		return mStarted;
	}

	/**
	 * Enabling registers the receivers and loads the songs; disabling releases them.
	 */
	public void setEnabled(boolean enabled) {
		if (enabled) {
			register();
		} else {
			release();
		}
	}

	/**
	 * Sends the STOP action to XMusicService by explicit component through startService;
	 * closeService travels in the "isStopService" extra.
	 */
	public void stopMusicService(boolean closeService) {
		ComponentName component = new ComponentName(LauncherApplication.getInstance().getApplicationContext(), XMusicService.class);
		Intent intent = new Intent();
		intent.setAction("com.gtp.launcher.music.action.STOP");
		intent.putExtra("isStopService", closeService);
		intent.setComponent(component);
		LauncherApplication.getInstance().getApplicationContext().startService(intent);
	}

	@Override
	public void onRetrieved() {
		// Replaces the empty list made by register. The retriever's list must be an ArrayList, or
		// this cast throws ClassCastException.
		mSongs = (ArrayList<XMusicRetriever.Song>) mRetriever.getSongs();
		Intent intent = new Intent("com.gtp.launcher.music.action.LOADED");
		// The flag is false only when zero songs load, and the LOADED broadcast passes it on to
		// anyone listening.
		if (mSongs.size() <= 0) {
			mHasMusic = false;
		} else {
			mHasMusic = true;
		}
		intent.putExtra("hasMusic", mHasMusic);
		LauncherApplication.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	public interface MusicListener {
		public void onTrackChanged();
	}

}
