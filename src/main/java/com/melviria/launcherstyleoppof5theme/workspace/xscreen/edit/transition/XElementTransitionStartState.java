package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.transition;

import com.go.gl.animation.Transformation3D;

/**
 * Holds an element's view in the state its transition starts from, until the transition runs.
 */
public class XElementTransitionStartState extends XElementTransitionAnimation {

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation3D t) {
		super.applyTransformation(0, t);
	}
}
