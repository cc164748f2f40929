package com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.effect;

import com.go.gl.animation.Transformation3D;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.XElementAnimation;

/**
 * Tap effect "color": the element shows its animation colour while the animation runs.
 */
public class XElementColorAnimation extends XElementAnimation {

	/** Implemented by elements that can show the animation colour. */
	public interface ColorAnimationListener {
		/** Shows the animation colour without changing the stored colours. */
		void initTransition();

		/** Shows the stored colours again. */
		void clearSelectedState();
	}

	private ColorAnimationListener listener;
	private boolean tinted;

	@Override
	public void attach(GLView view) {
		listener = view.getTag() instanceof ColorAnimationListener ? (ColorAnimationListener) view.getTag() : null;
		super.attach(view);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation3D transformation) {
		super.applyTransformation(interpolatedTime, transformation);
		if (listener == null) {
			return;
		}
		if (interpolatedTime < 1 && !tinted) {
			tinted = true;
			listener.initTransition();
		} else if (interpolatedTime >= 1 && tinted) {
			tinted = false;
			listener.clearSelectedState();
		}
	}

	@Override
	public void cancel() {
		if (tinted && listener != null) {
			tinted = false;
			listener.clearSelectedState();
		}
		super.cancel();
	}

	@Override
	public void drawElement(GLCanvas canvas, GLView element, float interpolatedTime) {
	}
}
