// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.graphics;

/** Code run at its place in the drawing order (see GLCanvas.addRenderable). */
public interface Renderable {
	void run(long drawingTime, RenderContext context);
}
