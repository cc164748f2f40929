/*
 * Combines several sub-chains into one image and then runs its own effects on it. render draws
 * each sub-chain's result into a private buffer once, then passes that buffer's drawable to the
 * inherited render; with no sub-chains the source goes straight through. hasEffects, clearEffects
 * and onTextureInvalidate are extended to the sub-chains.
 */
package com.melviria.launcherstyleoppof5theme.common.glext.drawable;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.graphics.GLFramebuffer;

import java.util.LinkedList;

public class NestedEffectChain extends EffectChain {
	
	private final LinkedList<EffectChain> subChains = new LinkedList<EffectChain>();
	private final GLFramebuffer buffer;
	/**
	 * Guards the composite buffer; only markDirty sets it, so a change inside a sub-chain shows up
	 * only after markDirty is called.
	 */
	private boolean dirty2 = true;
	
	public NestedEffectChain(int w, int h) {
		super(w, h);
		buffer = new GLFramebuffer(width, height, true,
				0, 0, false);
		buffer.register();
	}

	@Override
	public void onTextureInvalidate() {
		super.onTextureInvalidate();
		for(int i = 0; i < subChains.size(); i++) {
			subChains.get(i).onTextureInvalidate();
		}
		markDirty();
	}
	
	public void addChain(EffectChain chain) {
		subChains.add(chain);
		markDirty();
	}
	
	@Override
	public void clearEffects() {
		super.clearEffects();
		while(subChains.size() > 0) {
			// Sub-chains are removed after their effects are cleared, but they are not released
			// here.
			subChains.removeFirst().clearEffects();
		}
		markDirty();
	}
	
	@Override
	public boolean hasEffects() {
		if(super.hasEffects()) return true;
		for(int i = 0; i < subChains.size(); i++) {
			if(subChains.get(i).hasEffects()) return true;
		}
		return false;
	}
	
	public void markDirty() {
		resetState();
		dirty2 = true;
	}
	
	@Override
	public GLDrawable render(GLCanvas canvas, GLDrawable drawable) {
		final int cnt = subChains.size();
		if(cnt > 0) {
			if(dirty2 != false) {
				dirty2 = false;
				buffer.bind(canvas);
				buffer.setClearColorOnBind(0);
				canvas.save();
				canvas.reset();
				for(int i = 0; i < cnt; i++) {
					// Sub-chains draw in list order, so later ones cover earlier ones, each at the
					// position its render returns.
					subChains.get(i).render(canvas, drawable).draw(canvas);
				}
				canvas.restore();
				buffer.unbind(canvas);
			}
			drawable = buffer.getDrawable();
		}
		return super.render(canvas, drawable);
	}

	@Override
	public void release() {
		super.release();
		if(buffer != null) {
			buffer.unregister();
			buffer.clear();
		}
	}
	
}
