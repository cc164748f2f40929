/*
 * Reads audio entries longer than 30 seconds from the external MediaStore into a list of Song
 * objects and hands that same list out through getSongs. loadSongs replaces the list contents
 * whenever its query returns a cursor. release clears the list and drops both the list and the
 * resolver. Song carries one row's fields, can cross a Parcel, and builds its own content URI and
 * album art bitmap from its ids.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.util.ImageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class XMusicRetriever {
	private ContentResolver resolver;
	private List<Song> songs;

	public XMusicRetriever(ContentResolver cr) {
		resolver = cr;
		if (songs == null) {
			songs = new ArrayList<Song>();
		}
	}

	public void loadSongs() {
		ContentResolver contentResolver = resolver;
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = null;
		try {
		    // The provider evaluates the selection, so 30 * 1000 means rows with a duration above
		    // 30000 ms. Any query exception is swallowed and leaves cursor null.
		    cursor = contentResolver.query(uri, null, "duration > 30 * 1000 ", null, null);
		} catch (Exception e) {
		    e.printStackTrace();		    
		}

		// Unlike the empty case below, a failed query keeps whatever songs an earlier load left in
		// the list.
		if (cursor == null) {
			Logger.error(XMusicRetriever.class, "prepare", "cursor is null");
			return;
		}
		// An empty result clears the songs from an earlier load before returning.
		if (!cursor.moveToFirst()) {
			Logger.error(XMusicRetriever.class, "prepare", "cursor is empty");
			songs.clear();
			cursor.close();
			return;
		}
		// Column indexes are looked up once and reused for every row of the loop.
		int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
		int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
		int sizeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
		int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
		int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		// The old songs are cleared before the new rows are added.
		songs.clear();
		do {
			String title = cursor.getString(titleIndex);
			String album = cursor.getString(albumIndex);
			long albumId = cursor.getLong(albumIdIndex);
			long id = cursor.getLong(idIndex);
			int duration = cursor.getInt(durationIndex);
			long size = cursor.getLong(sizeIndex);
			String artist = cursor.getString(artistIndex);
			String path = cursor.getString(dataIndex);

			Song song = new Song(id, title);
			song.setAlbum(album);
			song.setAlbumId(albumId);
			song.setDuration(duration);
			song.setSize(size);
			song.setArtist(artist);
			song.setPath(path);

			songs.add(song);
		} while (cursor.moveToNext());
		Logger.info(XMusicRetriever.class, "prepare", "load music successfully");
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Returns the live list, not a copy, so callers see later loads and the clear done by release.
	 */
	public List<Song> getSongs() {
		return songs;
	}

	/**
	 * After this, getSongs returns null. loadSongs then only logs a null cursor, because the query
	 * on the null resolver throws inside its try.
	 */
	public void release() {
		if (songs != null) {
			songs.clear();
			songs = null;
		}
		if (resolver != null) {
			resolver = null;
		}
	}

	/**
	 * One audio row as read from MediaStore. songId feeds getContentUri, and together with albumId
	 * it feeds getAlbumArt.
	 */
	public static class Song implements Parcelable {
		private long songId;
		private String title;
		private String album;
		private String artist;
		private String path;
		private int duration;
		private long size;
		private long albumId;
		
		public Song() {
			
		}

		public Song(long id, String name) {
			songId = id;
			title = name;
		}

		public void setSongId(long id) {
			songId = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getAlbum() {
			return album;
		}

		public void setAlbum(String album) {
			this.album = album;
		}

		public void setAlbumId(long id) {
			albumId = id;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public String getArtist() {
			return artist;
		}

		public void setArtist(String artist) {
			this.artist = artist;
		}

		public void setPath(String path) {
			this.path = path;
		}

		/**
		 * Appends songId to the external audio URI, so songId 42 gives that URI followed by /42,
		 * which XMusicService hands to its player.
		 */
		public Uri getContentUri() {
			return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Field order here must match readSong in CREATOR exactly, since a Parcel is read back
			// by position. A new field must be added at the same place in both.
			dest.writeLong(songId);
			dest.writeString(title);
			dest.writeString(album);
			dest.writeString(artist);
			dest.writeString(path);
			dest.writeInt(duration);
			dest.writeLong(size);
			dest.writeLong(albumId);
		}

		public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator() {
			@Override
			public Song createFromParcel(Parcel source) {
				return readSong(source);
			}

			@Override
			public Song[] newArray(int size) {
				return newSongArray(size);
			}

			// Rebuilds a Song through the no-argument constructor and setters, reading fields in
			// the order writeToParcel wrote them.
			public Song readSong(Parcel source) {
				Song song = new Song();
				song.setSongId(source.readLong());
				song.setTitle(source.readString());
				song.setAlbum(source.readString());
				song.setArtist(source.readString());
				song.setPath(source.readString());
				song.setDuration(source.readInt());
				song.setSize(source.readLong());
				song.setAlbumId(source.readLong());
				return song;
			}

			public Song[] newSongArray(int size) {
				return new Song[size];
			}
		};

		/**
		 * Both ids negative is rejected. A negative albumId alone selects the art stored for the
		 * song; otherwise the album's art is opened. A missing file or a null descriptor yields
		 * null. A Song built with new Song() keeps both ids at 0 and so takes the album branch
		 * with album id 0.
		 */
		public Bitmap getAlbumArt() {
			if (albumId < 0 && songId < 0) {
				throw new IllegalArgumentException("Must specify an album or a song id");
			}
			try {
				// Without an album id, fall back to the art embedded in the song itself
				if (albumId < 0) {
					Uri uri = Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
					ParcelFileDescriptor pfd = LauncherApplication.getInstance().getApplicationContext()
							.getContentResolver().openFileDescriptor(uri, "r");
					if (pfd != null) {
						return decodeAndClose(pfd);
					}
				} else {
					Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
					ParcelFileDescriptor pfd = LauncherApplication.getInstance().getApplicationContext()
							.getContentResolver().openFileDescriptor(uri, "r");
					if (pfd != null) {
						return decodeAndClose(pfd);
					}
				}
			} catch (FileNotFoundException ex) {
			}
			return null;
		}

		/**
		 * The descriptor is closed in finally even when decoding throws. The decoded bitmap is
		 * returned, or null if BitmapFactory cannot decode the stream.
		 */
		private static Bitmap decodeAndClose(ParcelFileDescriptor pfd) {
			try {
				return BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
			} finally {
				ImageUtils.closeQuietly(pfd);
			}
		}
	}
}
