/*
 * Contract for an icon animation: event handling, per-frame drawing, reset and busy state.
 */
package com.melviria.launcherstyleoppof5theme.common.animation.touch;

import com.go.gl.graphics.GLCanvas;

public interface IconAnimation {

	boolean isActive();

    boolean handleEvent(int event);

    boolean draw(GLCanvas canvas);

    void reset();

    boolean isBusy();
	
}
