package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.transition;

import com.go.gl.animation.Animation;
import com.go.gl.animation.Transformation3D;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

/**
 * Moves an element's view from the state recorded in its transition (position, size, rotation,
 * alpha; unset values count as the element's own) to where the element stands.
 */
public class XElementTransitionAnimation extends Animation {
	private XElement element;

	@Override
	public void attach(GLView view) {
		element = view.getTag() instanceof XElement ? (XElement) view.getTag() : null;
		super.attach(view);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation3D t) {
		if (element != null) {
			apply(element, interpolatedTime, t);
		}
	}

	/** At time 0 the view shows the transition state, at 1 the element itself. */
	static void apply(XElement e, float time, Transformation3D t) {
		XElement.TransitionState s = e.getTransition();
		float from = 1 - time;
		float x = s.x != -10000 ? s.x : e.x;
		float y = s.y != -10000 ? s.y : e.y;
		float w = s.width != -10000 && e.width > 0 ? s.width / (float) e.width : 1;
		float h = s.height != -10000 && e.height > 0 ? s.height / (float) e.height : 1;
		float r = s.rotation != -10000 ? s.rotation - e.rotation : 0;
		t.getMatrix().setScale(1 + (w - 1) * from, 1 + (h - 1) * from);
		t.getMatrix().postRotate(r * from, e.width * (1 + (w - 1) * from) / 2f, e.height * (1 + (h - 1) * from) / 2f);
		t.getMatrix().postTranslate((x - e.x) * from, (y - e.y) * from);
		t.setAlpha((s.alpha + (255 - s.alpha) * time) / 255f);
	}
}
