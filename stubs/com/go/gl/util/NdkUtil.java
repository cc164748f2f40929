// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: native
// bitmap memory. No bitmap is ever moved to native memory here (see BitmapTexture), so there is
// nothing to release.
package com.go.gl.util;

public class NdkUtil {
	public static void releaseBitmap(int id) {
	}
}
