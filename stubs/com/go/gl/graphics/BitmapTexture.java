// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: bitmaps
// stay in the Java heap here, so saving to native memory declines and restoring gives the bitmap.
package com.go.gl.graphics;

import android.graphics.Bitmap;

public class BitmapTexture {
	public static boolean saveBitmapToNativeMemory(Bitmap bitmap, boolean mutable) {
		return false;
	}

	public static Bitmap restoreBitmapFromNativeMemory(Bitmap bitmap) {
		return bitmap;
	}

	public static void releaseBitmapNativeMemory(Bitmap bitmap) {
	}
}
