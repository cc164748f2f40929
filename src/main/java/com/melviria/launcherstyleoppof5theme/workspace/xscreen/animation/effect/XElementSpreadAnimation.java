package com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.effect;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.XElementAnimation;

/**
 * Tap effect "spread": a fading copy of the element grows out from it.
 */
public class XElementSpreadAnimation extends XElementAnimation {

	@Override
	public void drawElement(GLCanvas canvas, GLView element, float interpolatedTime) {
		float scale = 1 + 0.5f * interpolatedTime;
		int count = canvas.save();
		canvas.translate(element.getLeft() + element.getWidth() / 2f, element.getTop() + element.getHeight() / 2f);
		canvas.scale(scale, scale);
		canvas.translate(-element.getWidth() / 2f, -element.getHeight() / 2f);
		canvas.multiplyAlpha((int) (255 * (1 - interpolatedTime)));
		element.draw(canvas);
		canvas.restoreToCount(count);
	}
}
