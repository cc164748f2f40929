// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.view;

/** What holds a GLView: a GLViewGroup, or the GLContentView at the top of the tree. */
public interface GLViewParent {
	GLViewParent getGLParent();

	void requestLayout();

	void invalidate();
}
