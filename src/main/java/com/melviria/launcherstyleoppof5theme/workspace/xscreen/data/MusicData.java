/*
 * Binds one music control element (play/pause, album cover, previous or next, chosen by its type
 * number) to the player state and draws the matching image. An image is either a file path or an
 * index into PointerClockAdapter.resourceSets. The set* methods record undo operations in
 * OperationHistory, while the apply* methods change the fields and redraw through loadImage. The
 * view is redrawn when it attaches, when a PLAY_PAUSE broadcast arrives, and when MusicManager
 * reports a track change. needsRebuild sends the control command to XMusicService, or asks for
 * storage permission when no music is loaded. Fields persist as attributes 73 to 76.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewWrapper;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.MusicManager;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.PermissionChecker;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter.PointerClockAdapter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XMusicRetriever.Song;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLShapeImageView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ImageHolder;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ShapeImageView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.XShapeImageView;

import java.util.List;

// Element types: 29 play/pause, 31 album cover, 32 previous, 33 next
public class MusicData extends XScreenImageElement implements MusicManager.MusicListener {

	@Override
	public int getType() {
		return type;
	}

	/**
	 * Outside replay, this only records the old and new shapeType as an operation and does not
	 * change the field here. During replay it applies the value and calls notifyParent. If
	 * beginRecording returns false, nothing is recorded.
	 */
	public void setShapeType(final int type) {
		if (OperationHistory.getInstance().isReplaying()) {
			applyShapeType(type);
			notifyParent();
		} else {
			// The three arrays line up with applyShapeType's single int parameter.
			Class<?>[] paramTypes = { int.class };
			Object[] oldValues = { this.shapeType };
			Object[] newValues = { type };
			if (OperationHistory.getInstance().beginRecording()) {
				OperationHistory.getInstance().addOperate(this, paramTypes,
						oldValues, newValues);
				OperationHistory.getInstance().endRecording();
			}
		}
	}

	/**
	 * Stores the shape and pushes it to the XShapeImageView inside the wrapper. With no view yet,
	 * only the field changes; it reaches the view when type 31 calls this again in onViewAttached
	 * or updatePlayback.
	 */
	public void applyShapeType(final int type) {
		this.shapeType = type;
		GLViewWrapper wrapper = (GLViewWrapper) getView2();
		if (wrapper != null) {
			XShapeImageView shapeImageView = (XShapeImageView) wrapper.getView();
			if (shapeImageView != null) {
				shapeImageView.setShapeType(shapeType);
			}
		}
	}

	/**
	 * Same record-or-replay pattern as setShapeType for the album-cover fallback, with playingPath
	 * and fallbackIndex as the old values.
	 */
	public void setPlayingImage(String path, int index) {
		if (OperationHistory.getInstance().isReplaying()) {
			applyPlayingImage(path, index);
			notifyParent();
		} else {
			Class<?>[] paramTypes = { String.class, int.class };
			Object[] oldValues = { this.playingPath, this.fallbackIndex };
			Object[] newValues = { path, index };
			if (OperationHistory.getInstance().beginRecording()) {
				OperationHistory.getInstance().addOperate(this, paramTypes,
						oldValues, newValues);
				OperationHistory.getInstance().endRecording();
			}
		}
	}
	
	/**
	 * A null path keeps index in fallbackIndex, and any other path resets it to 0. For example,
	 * path "/x.png" with index 3 stores 0, but still passes resourceSets[9][3] to loadImage as the
	 * backup if the file fails to decode. Load type 0 draws in any playback state.
	 */
	public void applyPlayingImage(String path, int index) {
		this.playingPath = path;
		if (path == null) {
			this.fallbackIndex = index;
		} else {
			this.fallbackIndex = 0;
		}
		loadImage(playingPath, PointerClockAdapter.resourceSets[9][index], 0);
	}

	/**
	 * Record-or-replay wrapper for applyImagePath; the old values are the same imagePath and
	 * shapeType pair that applyImagePath writes.
	 */
	public void setImagePath(String path, int index) {
		if (OperationHistory.getInstance().isReplaying()) {
			applyImagePath(path, index);
			notifyParent();
		} else {
			Class<?>[] paramTypes = { String.class, int.class };
			Object[] oldValues = { this.imagePath, this.shapeType };
			Object[] newValues = { path, index };
			if (OperationHistory.getInstance().beginRecording()) {
				OperationHistory.getInstance().addOperate(this, paramTypes,
						oldValues, newValues);
				OperationHistory.getInstance().endRecording();
			}
		}
	}

	/**
	 * Paused-state image of the play/pause button: a null path stores index in shapeType,
	 * otherwise shapeType becomes 0. It loads from resourceSets[4] with load type 1, so nothing is
	 * drawn while music plays.
	 */
	public void applyImagePath(String path, int index) {
		this.imagePath = path;
		if (imagePath == null) {
			this.shapeType = index;
		} else {
			this.shapeType = 0;
		}
		loadImage(imagePath, PointerClockAdapter.resourceSets[4][index], 1);
	}

	/**
	 * Record-or-replay wrapper for applyPlayingFallback, sharing playingPath and fallbackIndex
	 * with the album-cover fallback.
	 */
	public void setPlayingFallback(String path, int index) {
		if (OperationHistory.getInstance().isReplaying()) {
			applyPlayingFallback(path, index);
			notifyParent();
		} else {
			Class<?>[] paramTypes = { String.class, int.class };
			Object[] oldValues = { this.playingPath, this.fallbackIndex };
			Object[] newValues = { path, index };
			if (OperationHistory.getInstance().beginRecording()) {
				OperationHistory.getInstance().addOperate(this, paramTypes,
						oldValues, newValues);
				OperationHistory.getInstance().endRecording();
			}
		}
	}

	/**
	 * Playing-state image of the play/pause button from resourceSets[5]; load type 2 makes
	 * loadImage skip drawing while music is paused.
	 */
	public void applyPlayingFallback(String path, int index) {
		this.playingPath = path;
		if (playingPath == null) {
			this.fallbackIndex = index;
		} else {
			this.fallbackIndex = 0;
		}
		loadImage(playingPath, PointerClockAdapter.resourceSets[5][index], 2);
	}

	/**
	 * Record-or-replay wrapper for applyVariantImage, with imagePath and shapeType as the old
	 * values.
	 */
	public void setVariantImage(String path, int index) {
		if (OperationHistory.getInstance().isReplaying()) {
			applyVariantImage(path, index);
			notifyParent();
		} else {
			Class<?>[] paramTypes = { String.class, int.class };
			Object[] oldValues = { this.imagePath, this.shapeType };
			Object[] newValues = { path, index };
			if (OperationHistory.getInstance().beginRecording()) {
				OperationHistory.getInstance().addOperate(this, paramTypes,
						oldValues, newValues);
				OperationHistory.getInstance().endRecording();
			}
		}
	}

	/**
	 * Image for the next control (type 33), taken from resourceSets[7] and drawn in any playback
	 * state.
	 */
	public void applyVariantImage(String path, int index) {
		this.imagePath = path;
		if (imagePath == null) {
			this.shapeType = index;
		} else {
			this.shapeType = 0;
		}
		loadImage(imagePath, PointerClockAdapter.resourceSets[7][index], 0);
	}

	/**
	 * Record-or-replay wrapper for applyAltImage, with imagePath and shapeType as the old values.
	 */
	public void setAltImage(String path, int index) {
		if (OperationHistory.getInstance().isReplaying()) {
			applyAltImage(path, index);
			notifyParent();
		} else {
			Class<?>[] paramTypes = { String.class, int.class };
			Object[] oldValues = { this.imagePath, this.shapeType };
			Object[] newValues = { path, index };
			if (OperationHistory.getInstance().beginRecording()) {
				OperationHistory.getInstance().addOperate(this, paramTypes,
						oldValues, newValues);
				OperationHistory.getInstance().endRecording();
			}
		}
	}

	/**
	 * Image for the previous control (type 32), taken from resourceSets[6] and drawn in any
	 * playback state.
	 */
	public void applyAltImage(String path, int index) {
		this.imagePath = path;
		if (imagePath == null) {
			this.shapeType = index;
		} else {
			this.shapeType = 0;
		}
		loadImage(imagePath, PointerClockAdapter.resourceSets[6][index], 0);
	}

	/**
	 * Decodes the image and hands it to the ShapeImageView as an ImageHolder, together with the
	 * source actually used: the path string or the resource id. Load type 1 draws only while
	 * paused, type 2 only while playing, and any other value always.
	 */
	public void loadImage(String path, int resourceId, int type) {
		Object file = path;

		// type 1 images show only while paused, type 2 only while playing
		if (type == 1
				&& MusicManager.getInstance().isPlaying()) {
			return;
		} else if (type == 2
				&& !MusicManager.getInstance().isPlaying()) {
			return;
		}

		Context context = LauncherApplication.getInstance().getApplicationContext();
		Resources resources = context.getResources();
		Bitmap bitmap = null;
		BitmapDrawable drawable = null;
		try {
			// With no path, the resource is decoded directly and recorded as the source.
			if (path == null) {
				bitmap = BitmapFactory.decodeResource(resources, resourceId);
				file = resourceId;
			} else {
				bitmap = BitmapFactory.decodeFile(path);
				// A file that fails to decode falls back to the resource only when resourceId is
				// positive; otherwise bitmap stays null.
				if (bitmap == null && resourceId > 0) {
					bitmap = BitmapFactory.decodeResource(resources, resourceId);
					file = resourceId;
				}
			}
		} catch (Exception e) {
			// A decoding exception is printed and leaves bitmap null, so the view keeps its
			// current image.
			e.printStackTrace();
		}
		// With no bitmap, no wrapper or no inner view, nothing is changed.
		if (bitmap != null) {
			drawable = new BitmapDrawable(resources, bitmap);
			GLViewWrapper wrapper = (GLViewWrapper) getView2();
			if (wrapper != null) {
				ShapeImageView imageView = (ShapeImageView) wrapper.getView();
				if (imageView != null) {
					imageView.setImage(new ImageHolder(drawable, file));
				}
			}
		}
	}

	/**
	 * Saves the isPlay extra (false when absent) in playing, then redraws from the current song.
	 * It is registered in onViewAttached and unregistered in releaseView.
	 */
	private BroadcastReceiver playPauseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && "com.gtp.launcher.music.action.PLAY_PAUSE".equals(action)) {
				playing = intent.getBooleanExtra("isPlay", false);
				Song song = MusicManager.getInstance().getCurrentSong();
				updatePlayback(song, playing);
			}
		}
	};

	/**
	 * Prevents a second registration on repeated attaches, and prevents unregistering a receiver
	 * that was never registered.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Element type number; it selects the image sets, the size, the service action and whether
	 * editing is allowed.
	 */
	public int type = 0;
	/**
	 * Last play state received by playPauseReceiver; onTrackChanged passes it to updatePlayback.
	 */
	public boolean playing = false;
	/**
	 * Image index within its resource set for types 29, 32 and 33, or 0 when imagePath holds a
	 * file. For type 31 it is the shape given to XShapeImageView.
	 */
	public int shapeType = 1;
	/**
	 * Index of the playing-state or album fallback image, or 0 when playingPath is set.
	 */
	public int fallbackIndex = 1;

	/**
	 * Custom image file for types 29 (paused), 32 and 33; null means the resource at shapeType is
	 * used.
	 */
	public String imagePath = null;
	/**
	 * Custom image file for the playing state (29) or the album fallback (31); null means the
	 * resource at fallbackIndex is used.
	 */
	public String playingPath = null;

	/**
	 * The album cover (31) is 200dp square and every other type is 40dp square, converted to
	 * pixels.
	 */
	public MusicData(int type) {
		if (type == 31) {
			this.width = DensityUtils.dpToPx(200.0F);
			this.height = DensityUtils.dpToPx(200.0F);
		} else {
			this.width = DensityUtils.dpToPx(40.0F);
			this.height = DensityUtils.dpToPx(40.0F);
		}
		this.type = type;
		this.shapeType = 1;
		this.fallbackIndex = 1;

		this.imagePath = null;
		this.playingPath = null;
	}

	/**
	 * Sets the defaults first, then lets stored attributes 73 to 76 override them. Missing
	 * attributes keep the defaults, and for a repeated id the last value wins.
	 */
	public MusicData(int type, XScreenItem item) {
		super(item);
		this.type = type;
		this.shapeType = 1;
		this.fallbackIndex = 1;
		this.imagePath = null;
		this.playingPath = null;

		List<XAttribute> datas = ((ElementInfo) item.getItemInfo())
				.getElements();
		for (int i = 0; i < datas.size(); i++) {
			XAttribute data = datas.get(i);
			int id = data.getAttrId();
			switch (id) {
			case 73:
				shapeType = parseInt(data.getValue());
				break;
			case 74:
				fallbackIndex = parseInt(data.getValue());
				break;
			case 75:
				imagePath = nullIfNullWord(data.getValue());
				break;
			case 76:
				playingPath = nullIfNullWord(data.getValue());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reports each persisted field under the same ids the restoring constructor reads (73 to 76),
	 * against the same defaults the constructors set (1, 1, null, null).
	 */
	@Override
	public void collectChanges(List<XAttribute> dstAttrs,
			List<XAttribute> srcAttrs, List<XAttribute> newAttrs) {
		super.collectChanges(dstAttrs, srcAttrs, newAttrs);
		addIntChange(shapeType, 1,
				73, dstAttrs,
				srcAttrs, newAttrs);
		addIntChange(fallbackIndex, 1,
				74, dstAttrs,
				srcAttrs, newAttrs);
		addStringChange(imagePath, null,
				75, dstAttrs,
				srcAttrs, newAttrs);
		addStringChange(playingPath, null,
				76, dstAttrs,
				srcAttrs, newAttrs);
	}

	/**
	 * The target must be a MusicData, or the cast throws ClassCastException.
	 */
	@Override
	protected void copyTo(XElement element) {
		super.copyTo(element);
		MusicData music = (MusicData) element;
		music.type = type;
		music.shapeType = shapeType;
		music.fallbackIndex = fallbackIndex;
		music.imagePath = imagePath;
		music.playingPath = playingPath;
	}

	/**
	 * The play/pause receiver is registered on attach unless already registered, before any early
	 * return below.
	 */
	@Override
	protected void onViewAttached(Context context) {
		super.onViewAttached(context);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gtp.launcher.music.action.PLAY_PAUSE");
		if (!receiverRegistered) {
			LauncherApplication.getInstance().getApplicationContext()
					.registerReceiver(playPauseReceiver, intentFilter);
			receiverRegistered = true;
		}
		// The song is read only by the album-cover case.
		Song song = MusicManager.getInstance().getCurrentSong();
		GLViewWrapper wrapper = (GLViewWrapper) getView2();

		// Cases 29, 32 and 33 return early when the view is not ready; case 31 still stores its
		// shape through applyShapeType.
		switch (type) {
		case 29:
			if(wrapper == null){
				return;
			}
			ShapeImageView imageView = (ShapeImageView) wrapper.getView();
			if(imageView == null){
				return;
			}
			// The play/pause button draws from the paused or the playing image set, depending on
			// MusicManager's current state.
			if (!MusicManager.getInstance().isPlaying()) {
				applyImagePath(imagePath, shapeType);
			} else {
				applyPlayingFallback(playingPath, fallbackIndex);
			}
			break;
		case 31:
			applyShapeType(shapeType);
			if (wrapper != null) {
				ShapeImageView shapeImageView = (ShapeImageView) wrapper
						.getView();
				if (shapeImageView != null) {
					// The current song's album art takes precedence; with no song or no art, the
					// fallback from playingPath or resourceSets[9] is shown.
					if (song != null && song.getAlbumArt() != null) {
						Bitmap bitmap = song.getAlbumArt();
						BitmapDrawable bitmapDrawable = new BitmapDrawable(
								wrapper.getResources(), bitmap);
						shapeImageView
								.setImage(new ImageHolder(bitmapDrawable, song));
					} else {
						applyPlayingImage(playingPath, fallbackIndex);
					}
				}
			}
			break;
		case 32:
			if(wrapper == null){
				return;
			}
			ShapeImageView view = (ShapeImageView) wrapper.getView();
			if(view == null){
				return;
			}
			applyAltImage(imagePath, shapeType);
			break;
		case 33:
			if(wrapper == null){
				return;
			}
			ShapeImageView nextView = (ShapeImageView) wrapper.getView();
			if(nextView == null){
				return;
			}
			applyVariantImage(imagePath, shapeType);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds this element as a MusicManager listener each time a view is created, and detachView
	 * removes it. The inner XShapeImageView is filled white and wrapped in a GLShapeImageView.
	 */
	@Override
	public GLView createView(Context context) {
		MusicManager.getInstance().addListener(this);
		GLShapeImageView wrapperView = new GLShapeImageView(context);
		XShapeImageView imageView = new XShapeImageView(context);
		applyToView(context, imageView);
		imageView.setFillColor(Color.WHITE);
		wrapperView.setView(imageView, null);
		return wrapperView;
	}

	@Override
	public void detachView(Context context) {
		super.detachView(context);
		MusicManager.getInstance().removeListener(this);
	}

	/**
	 * The play/pause receiver is unregistered only here, not in detachView, so it stays registered
	 * between detach and release.
	 */
	@Override
	public void releaseView(Context context) {
		super.releaseView(context);
		if (receiverRegistered) {
			LauncherApplication.getInstance().getApplicationContext()
					.unregisterReceiver(playPauseReceiver);
			receiverRegistered = false;
		}
	}

	/**
	 * Redraws with the current song and the last play state stored by playPauseReceiver.
	 */
	@Override
	public void onTrackChanged() {
		updatePlayback(MusicManager.getInstance().getCurrentSong(), playing);
	}

	/**
	 * Does the same per-type drawing as onViewAttached without registering anything. Case 29
	 * decides from MusicManager.isPlaying() rather than from playState.
	 */
	public void updatePlayback(Song song, boolean playState) {
		GLViewWrapper wrapper = (GLViewWrapper) getView2();
		switch (type) {
		case 29:
			if(wrapper == null){
				return;
			}
			ShapeImageView imageView = (ShapeImageView) wrapper.getView();
			if(imageView == null){
				return;
			}
			if (!MusicManager.getInstance().isPlaying()) {
				applyImagePath(imagePath, shapeType);
			} else {
				applyPlayingFallback(playingPath, fallbackIndex);
			}
			break;
		case 32:
			if(wrapper == null){
				return;
			}
			ShapeImageView view = (ShapeImageView) wrapper.getView();
			if(view == null){
				return;
			}
			applyAltImage(imagePath, shapeType);
			break;
		case 33:
			if(wrapper == null){
				return;
			}
			ShapeImageView nextView = (ShapeImageView) wrapper.getView();
			if(nextView == null){
				return;
			}
			applyVariantImage(imagePath, shapeType);
			break;
		case 31:
			applyShapeType(shapeType);
			if (wrapper != null) {
				ShapeImageView shapeImageView = (ShapeImageView) wrapper
						.getView();
				if (shapeImageView != null) {
					if (song != null && song.getAlbumArt() != null) {
						Bitmap bitmap = song.getAlbumArt();
						BitmapDrawable bitmapDrawable = new BitmapDrawable(
								wrapper.getResources(), bitmap);
						shapeImageView
								.setImage(new ImageHolder(bitmapDrawable, song));
					} else {
						applyPlayingImage(playingPath, fallbackIndex);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * When music is loaded, sends the control command and returns true; type 31 starts no service
	 * but still returns true. Otherwise it shows a load-music toast, returns false and asks for
	 * storage permission if it is missing.
	 */
	@Override
	public boolean needsRebuild(Context context) {
		boolean rebuild = true;
		boolean ret = MusicManager.getInstance().hasMusic();

		if (ret) {
			ComponentName componentName = new ComponentName(context.getApplicationContext(),
					XMusicService.class);
			Intent intent = new Intent();
			intent.setComponent(componentName);
			// Each control type maps to one XMusicService action: 29 to PLAY_PAUSE, 32 to
			// PREVIOUS, 33 to NEXT.
			if (type == 29) {
				intent.setAction("com.gtp.launcher.music.action.PLAY_PAUSE");
				LauncherApplication
						.getInstance()
						.getApplicationContext()
						.startService
						(
								intent
								);
			} else if (type == 32) {
				intent.setAction("com.gtp.launcher.music.action.PREVIOUS");
				LauncherApplication
						.getInstance()
						.getApplicationContext()
						.startService
						(
								intent
								);
			} else if (type == 33) {
				intent.setAction("com.gtp.launcher.music.action.NEXT");
				LauncherApplication
						.getInstance()
						.getApplicationContext()
						.startService
						(
								intent
								);
			}
		} else {
			Toast.makeText(
					((Context) LauncherApplication.getInstance()
							.getApplicationContext()),
					R.string.xscreen_music_load_music_alert, Toast.LENGTH_SHORT)
					.show();
			rebuild = false;
			// load music lib
			LauncherActivity launcher = LauncherApplication.getInstance().getLauncherActivity();

			PermissionChecker checker = PermissionChecker.getInstance();
			boolean granted = checker.hasPermission(launcher,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// When the permission is already granted, no song load is started here.
			if (!granted) {
				checker.requestPermissions(launcher, 1, new PermissionChecker.Callback() {

					@Override
					public void onResult(String[] permissions, int[] grantResults) {
						// Songs load only if WRITE_EXTERNAL_STORAGE appears in the results and its
						// matching grant result is PERMISSION_GRANTED.
						for (int i = 0; i < permissions.length; i++) {
							if (permissions[i]
									.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
									MusicManager.getInstance().loadSongs();
								}
							}
						}
					}
				}, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
		return rebuild;
	}

	/**
	 * Reads the image view through getView2() with no null check, so it expects a created view.
	 */
	@Override
	public void clearSelectedState() {
		ShapeImageView imageView = (ShapeImageView) ((GLViewWrapper) getView2())
				.getView();
		imageView.clearOverlay();
	}

	/**
	 * Only the play/pause, previous and next controls are editable; the album cover and other
	 * types return false.
	 */
	@Override
	public boolean supportsEdit() {
		boolean supported = false;
		switch (type) {
		case 29:
			supported = true;
			break;
		case 32:
			supported = true;
			break;
		case 33:
			supported = true;
			break;
		default:
			break;
		}
		return supported;
	}

	/**
	 * Tints the image with animationColor as an overlay; like clearSelectedState, it reads the
	 * view with no null check.
	 */
	@Override
	public void initTransition() {
		ShapeImageView imageView = (ShapeImageView) ((GLViewWrapper) getView2())
				.getView();
		imageView.setOverlayColor(animationColor);
	}
}
