// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: the
// state handed to a Renderable; there is none to carry here.
package com.go.gl.graphics;

public class RenderContext {
	public static RenderContext acquire() {
		return new RenderContext();
	}
}
