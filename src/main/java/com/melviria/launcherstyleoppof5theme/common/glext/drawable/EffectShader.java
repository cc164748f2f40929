package com.melviria.launcherstyleoppof5theme.common.glext.drawable;

import com.go.gl.graphics.GLShaderWrapper;
import com.go.gl.graphics.TextureListener;
import com.go.gl.graphics.TextureManager;

/**
 * An effect set on a drawable as its shader wrapper: it draws the drawable through its filter, or
 * through its shader when it has no filter. A plain effect copies the image unchanged.
 */
public class EffectShader extends GLShaderWrapper implements TextureListener {

	protected EffectFilter filter;

	protected TexelSizeShader shader = new TexelSizeShader();

	/** The program the effect draws with. */
	private TexelSizeShader getProgram() {
		return filter != null ? filter : shader;
	}

	/** Listens for lost GL textures while the effect is in use. */
	public void register() {
		TextureManager.getInstance().registerTextureListener(this);
	}

	public void unregister() {
		TextureManager.getInstance().unRegisterTextureListener(this);
	}

	/** The size of the image the effect reads. */
	public void setScaleSize(int width, int height) {
		getProgram().setScaleSize(width, height);
	}

	public void setViewSize(int width, int height) {
		getProgram().setViewSize(width, height);
	}

	/** GL programs go with the lost textures; they are built again at the next draw. */
	@Override
	public void onTextureInvalidate() {
	}
}
