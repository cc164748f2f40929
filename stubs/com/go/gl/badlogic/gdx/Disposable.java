// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.badlogic.gdx;

/** Holds resources freed by dispose(). */
public interface Disposable {
	void dispose();
}
