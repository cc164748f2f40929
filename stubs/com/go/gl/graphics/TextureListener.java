// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.graphics;

/** Told when GL textures are lost and must be made again. */
public interface TextureListener {
	void onTextureInvalidate();
}
