/*
 * Shows one field of the current song as text (artist for 30, title for 34, album for 35) and
 * keeps it up to date. The text is set when the view attaches, when MusicManager reports a track
 * change, and when a LOADED broadcast follows a library load. createView registers both the
 * listener and the broadcast receiver, and detachView removes both. Missing or placeholder
 * metadata is replaced by default strings.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.MusicManager;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XMusicRetriever.Song;

// Element types: 30 artist, 34 title, 35 album
public class MusicText extends XElementText implements MusicManager.MusicListener {

	/**
	 * Element type number that selects which song field is shown.
	 */
	public int type = 0;

	public MusicText(int type) {
		restoring = true;
		layoutLocked= true;
		this.type = type;
		allowOverflow = true;
	}

	/**
	 * The flags are set after super(item), so they override anything the base restore sets for
	 * them.
	 */
	public MusicText(int type, XScreenItem item) {
		super(item);
		restoring = true;
		layoutLocked = true;
		this.type = type;
		allowOverflow = true;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	protected void copyTo(XElement element) {
		super.copyTo(element);
		// The target must be a MusicText, or the cast throws ClassCastException.
		MusicText text = (MusicText) element;

		text.type = type;
		allowOverflow = true;
	}

	@Override
	protected void onViewAttached(Context context) {
		super.onViewAttached(context);
		boolean hasMusic = MusicManager.getInstance().hasMusic();

		// Without loaded music, every type shows the no-music text.
		if (!hasMusic) {
			String nomusic = LauncherApplication
					.getInstance().getApplicationContext().getResources()
					.getString(R.string.xscreen_element_music_default_text_no_music);
			this.setContent(nomusic);
		} else {
			Song song = MusicManager.getInstance().getCurrentSong();
			switch (type) {
			case 34:
				if (song != null) {
					String title = song.getTitle();
					// Null, a single space and "<unknown>" count as missing metadata and are
					// replaced by the default title.
					if (title == null || " ".equals(title) || "<unknown>".equals(title)) {
						title = LauncherApplication
								.getInstance().getApplicationContext().getResources()
								.getString(
										R.string.xscreen_element_music_default_text_title);
					}
					this.setContent(title);
				} else {
					this.setContent(LauncherApplication
							.getInstance().getApplicationContext().getResources()
							.getString(R.string.xscreen_element_music_title));
				}
				break;
			case 30:
				if (song != null) {
					String artist = song.getArtist();
					if (artist == null || " ".equals(artist) || "<unknown>".equals(artist)) {
						artist = LauncherApplication
								.getInstance().getApplicationContext().getResources()
								.getString(
										R.string.xscreen_element_music_default_text_artist);
					}
					this.setContent(artist);
				} else {
					this.setContent(LauncherApplication
							.getInstance().getApplicationContext().getResources()
							.getString(R.string.xscreen_element_music_artist));
				}
				break;
			case 35:
				if (song != null) {
					String album = song.getAlbum();
					if (album == null || " ".equals(album) || "<unknown>".equals(album)) {
						album = LauncherApplication
								.getInstance().getApplicationContext().getResources()
								.getString(
										R.string.xscreen_element_music_default_text_album);
					}
					this.setContent(album);
				} else {
					this.setContent(LauncherApplication
							.getInstance().getApplicationContext().getResources()
							.getString(R.string.xscreen_element_music_album));
				}
				break;
			default:
				// Other type numbers leave the content unchanged.
				break;
			}
		}
	}

	@Override
	public GLView createView(Context context) {
		MusicManager.getInstance().addListener(this); // register listener
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gtp.launcher.music.action.LOADED");
		// The receiver is registered on the application context each time a view is created and
		// unregistered in detachView.
		LauncherApplication.getInstance().getApplicationContext()
				.registerReceiver(loadedReceiver, intentFilter);
		return super.createView(context);
	}

	@Override
	public void detachView(Context context) {
		super.detachView(context);
		MusicManager.getInstance().removeListener(this);
		LauncherApplication.getInstance().getApplicationContext().unregisterReceiver(loadedReceiver);
	}

	@Override
	public void onTrackChanged() {
		updateFromSong(MusicManager.getInstance().getCurrentSong());
	}

	/**
	 * A null song shows the no-music text and returns before applyCase. Otherwise the field is set
	 * with the same placeholder substitution as onViewAttached, and then caseMode is applied.
	 */
	public void updateFromSong(Song song) {
		if (song == null) {
			this.setContent(LauncherApplication
					.getInstance().getApplicationContext().getResources()
					.getString(R.string.xscreen_element_music_default_text_no_music));
			return;
		}
		switch (type) {
		case 34:
			String title = song.getTitle();
			if (title == null || " ".equals(title)
					|| "<unknown>".equals(title)) {
				title = LauncherApplication
						.getInstance()
						.getApplicationContext()
						.getResources()
						.getString(
								R.string.xscreen_element_music_default_text_title);
			}
			this.setContent(title);
			break;
		case 35:
			String album = song.getAlbum();
			if (album == null || " ".equals(album)
					|| "<unknown>".equals(album)) {
				album = LauncherApplication
						.getInstance()
						.getApplicationContext()
						.getResources()
						.getString(
								R.string.xscreen_element_music_default_text_album);
			}
			this.setContent(album);
			break;
		case 30:
			String artist = song.getArtist();
			if (artist == null || " ".equals(artist) || "<unknown>".equals(artist)) {
				artist = LauncherApplication
						.getInstance()
						.getApplicationContext()
						.getResources()
						.getString(
								R.string.xscreen_element_music_default_text_artist);
			}
			this.setContent(artist);
			break;
		default:
			break;
		}
		applyCase(caseMode);
	}
	
	private BroadcastReceiver loadedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The extra defaults to true, so a LOADED broadcast without it refreshes from the
			// current song; false shows the no-music text.
			boolean hasMusic = intent.getBooleanExtra("hasMusic", true);
			if(action != null && "com.gtp.launcher.music.action.LOADED".equals(action)){
				if(!hasMusic){
					String nomusic = LauncherApplication
							.getInstance().getApplicationContext().getResources()
							.getString(R.string.xscreen_element_music_default_text_no_music);
					MusicText.this.setContent(nomusic);
				} else {
					onTrackChanged();
				}
			}
		}
	};
}
