// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.animator;

/** An animator listener that does nothing unless overridden. */
public abstract class AnimatorListenerAdapter implements Animator.AnimatorListener {
	public void onAnimationStart(Animator animation) {
	}

	public void onAnimationEnd(Animator animation) {
	}
}
