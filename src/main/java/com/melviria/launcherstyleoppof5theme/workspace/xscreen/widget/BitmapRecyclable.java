/*
 * Two hooks for freeing a view's bitmap memory, Java and native.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

public interface BitmapRecyclable {
	boolean recycleBitmap();
	void releaseNativeBitmap();
}
