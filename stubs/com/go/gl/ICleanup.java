// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl;

/** Holds resources freed by cleanup(). */
public interface ICleanup {
	void cleanup();
}
