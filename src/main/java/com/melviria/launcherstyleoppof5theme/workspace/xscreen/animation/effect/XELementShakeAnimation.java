package com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.effect;

import com.go.gl.animation.Transformation3D;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.XElementAnimation;

/**
 * Tap effect "shake": the element swings side to side and settles.
 */
public class XELementShakeAnimation extends XElementAnimation {
	private int width;
	private int height;

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		this.width = width;
		this.height = height;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation3D transformation) {
		super.applyTransformation(interpolatedTime, transformation);
		float angle = (float) (15 * Math.sin(interpolatedTime * 4 * Math.PI) * (1 - interpolatedTime));
		transformation.getMatrix().setRotate(angle, width / 2f, height / 2f);
	}

	@Override
	public void drawElement(GLCanvas canvas, GLView element, float interpolatedTime) {
	}
}
