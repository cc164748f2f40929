/*
 * Wraps an Android image view for the GL hierarchy with native caching of its drawing, and
 * rebuilds that cache only when needed. setView remembers the wrapped view as a BitmapRecyclable
 * and subscribes to ShapeImageView image changes, which set changed. While editing, refreshes are
 * skipped; enterEditMode records the size, and exitEditMode rebuilds the cache only if the size or
 * the image changed. Hit testing and the down-event sound and animation follow the XElement tag.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.go.gl.view.GLImageViewWrapper;
import com.melviria.launcherstyleoppof5theme.common.manager.SoundPlayer;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.AnimationPlayer;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.XScreenEditView;

public class GLShapeImageView extends GLImageViewWrapper implements ShapeImageView.ShapeImageUpdateListener {
	private BitmapRecyclable recyclable;
	/**
	 * Set only by onImageChanged and never cleared in this class, so after any image change every
	 * exitEditMode rebuilds the cache.
	 */
	private boolean changed = false;
	private int cachedWidth;
	private int cachedHeight;

	public GLShapeImageView(Context context) {
		super(context);
		setNativeCacheEnable(true);
	}

	public GLShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNativeCacheEnable(true);
	}

	public GLShapeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setNativeCacheEnable(true);
	}
	@Override
	public void setView(View view, ViewGroup.LayoutParams lp) {
		super.setView(view, lp);
		if (view instanceof BitmapRecyclable) {
			recyclable = (BitmapRecyclable) view;
		}
		if (view instanceof ShapeImageView) {
			((ShapeImageView) view).setShapeImageUpdateListener(this);
		}
	}
	
	public void enterEditMode() {
		Log.d("GLShapeImageView", this + ":enterEditMode");
		// The size is cached so that exitEditMode can detect a resize made during editing.
		cachedWidth = getWidth();
		cachedHeight = getHeight();
	}
	
	public void exitEditMode() {
		Log.d("GLShapeImageView", this + ":exitEditMode");
		if (recyclable != null) {
			// Nothing is redone when the size matches the one recorded in enterEditMode and no
			// image change arrived; otherwise the old bitmap is recycled before the cache is saved
			// again.
			if (cachedHeight == getHeight() && cachedWidth == getWidth() && changed == false) {
				return;
			}
			recyclable.recycleBitmap();
			saveCacheToNativeMemory();
		}
	}
	
	@Override
	public void onRefreshDrawingCache() {
		// Skipped while the shared edit flag is on; when editing ends, exitEditMode decides
		// whether the cache is rebuilt.
		if (XScreenEditView.editMode) {
			return;
		}
		if (recyclable != null) {
			recyclable.recycleBitmap();
		}
		saveCacheToNativeMemory();
	}
	
	@Override
	public void cleanup() {
		// The wrapped view's native bitmap is released before the wrapper's own cleanup runs.
		if (recyclable != null) {
			recyclable.releaseNativeBitmap();
		}
		super.cleanup();
	}
	
	@Override
	public void getHitRect(Rect outRect) {
		XElement element = (XElement) getTag();
		outRect.set(element.x, element.y, element.x + element.width, element.y
				+ element.height);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 控制xele带点击和声音
			if (getTag() != null && getTag() instanceof XElement) {
				SoundPlayer.getInstance().playSound(
						((XElement) getTag()).soundType,
						((XElement) getTag()).soundEnabled);
			}
			AnimationPlayer.getInstance().playAnimation(this);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onImageChanged(ImageHolder holder) {
		changed = true;
	}

}
