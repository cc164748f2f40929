// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: one
// screen transition effect. The effects are 3D in GL; here every one draws the screens flat.
package com.go.gl.scroller.effector.gridscreeneffector;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.scroller.ScreenScroller;
import com.go.gl.scroller.ScreenScrollerListener;

public class MGridScreenEffector {
	private ScreenScroller mScroller;

	public void onAttach(ScreenScrollerListener container, ScreenScroller scroller) {
		mScroller = scroller;
	}

	public void onDetach() {
		mScroller = null;
	}

	public void setDrawQuality(int quality) {
	}

	public void onDraw(GLCanvas canvas) {
		if (mScroller != null) {
			mScroller.drawScreens(canvas);
		}
	}
}
