// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: tells
// texture listeners when GL textures are lost. Textures are never lost on an android Canvas, so
// the listeners are never called and need not be kept.
package com.go.gl.graphics;

public class TextureManager {
	private static final TextureManager INSTANCE = new TextureManager();

	public static TextureManager getInstance() {
		return INSTANCE;
	}

	public void registerTextureListener(TextureListener listener) {
	}

	public void unRegisterTextureListener(TextureListener listener) {
	}
}
