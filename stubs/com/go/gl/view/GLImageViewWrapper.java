// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a
// view wrapper for image views. Its drawing cache lives in the android view itself here, so the
// native-memory cache calls have nothing to keep.
package com.go.gl.view;

import android.content.Context;
import android.util.AttributeSet;

public class GLImageViewWrapper extends GLViewWrapper {

	public GLImageViewWrapper(Context context) {
		super(context);
	}

	public GLImageViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLImageViewWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Called when the wrapped view's picture changed. */
	public void onRefreshDrawingCache() {
		invalidate();
	}

	protected void setNativeCacheEnable(boolean enable) {
	}

	protected void saveCacheToNativeMemory() {
	}
}
