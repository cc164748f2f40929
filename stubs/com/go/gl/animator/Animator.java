// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.animator;

import java.util.ArrayList;

/** Something that runs over time and tells its listeners when it starts and ends. */
public abstract class Animator {
	final ArrayList<AnimatorListener> mListeners = new ArrayList<AnimatorListener>();

	public interface AnimatorListener {
		void onAnimationStart(Animator animation);

		void onAnimationEnd(Animator animation);
	}

	public void addListener(AnimatorListener listener) {
		mListeners.add(listener);
	}

	public abstract void start();

	public abstract void end();

	public abstract boolean isRunning();
}
