/*
 * Applies a list of shader effects to a drawable offscreen and caches the result. render first
 * copies the drawable, shifted by the offset and clipped to the chain size, into bufferB. It then
 * runs one pass per effect, alternating between bufferA and bufferB, and hands back the last
 * buffer's drawable at the caller's position; later calls reuse it until invalidate or resetState.
 * Filter groups such as BlurFilter are sorted to the front and rendered through three reduced-size
 * buffers instead. captureBitmap renders once more into a temporary buffer and reads the pixels
 * back as a Bitmap delivered through a Handler.
 */
package com.melviria.launcherstyleoppof5theme.common.glext.drawable;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.graphics.GLFramebuffer;
import com.go.gl.graphics.GLShaderWrapper;
import com.go.gl.graphics.RenderContext;
import com.go.gl.graphics.Renderable;
import com.go.gl.graphics.TextureListener;
import com.go.gl.graphics.TextureManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;

import java.nio.IntBuffer;
import java.util.LinkedList;

public class EffectChain implements TextureListener {
	
	private final LinkedList<EffectShader> effects;
	
	/**
	 * Full-size ping-pong targets; bufferB also receives the initial copy of the source.
	 */
	private final GLFramebuffer bufferA;
	private final GLFramebuffer bufferB;
	private boolean dirty = true;
	/**
	 * Guards the reduced-size group result; invalidate leaves this flag alone, so the cached group
	 * output survives ordinary invalidations and only resetState forces it to be redrawn.
	 */
	private boolean scaledDirty = true;
	/**
	 * Created on first use at the size computed then, and kept at that size afterwards.
	 */
	private GLFramebuffer scaledBufferA;
	private GLFramebuffer scaledBufferB;
	private GLFramebuffer scaledBufferC;
	/**
	 * Buffer holding the last finished pass; null makes render return the drawable it was given.
	 */
	private GLFramebuffer activeBuffer;
	private boolean scaled = false;
	private Rect clipBounds;
	
	protected int width = 0;
	protected int height = 0;
	private int offsetX;
	private int offsetY;
	
	private int alpha = 255;
	
	/**
	 * Stops a second capture from starting while one is in flight; cleared on the worker after the
	 * Bitmap is posted, or by onTextureInvalidate.
	 */
	private boolean capturing = false;
	
	public EffectChain(int width, int height) {
		super();
		this.width = width;
		this.height = height;
		clipBounds = new Rect(0, 0, this.width, this.height);
		effects = new LinkedList<EffectShader>();
		bufferA = new GLFramebuffer(this.width, this.height, true,
				0, 0, false);
		bufferA.register();
		bufferB = new GLFramebuffer(this.width, this.height, true,
				0, 0, false);
		bufferB.register();
		// Registering lets the texture manager call onTextureInvalidate when GL textures are lost;
		// release unregisters it.
		TextureManager.getInstance().registerTextureListener(this);
	}

	@Override
	public void onTextureInvalidate() {
		resetState();
		capturing = false;
	}
	
	public void release() {
		clearEffects();
		if(bufferA != null) {
			bufferA.unregister();
			bufferA.clear();
		}
		if(bufferB != null) {
			bufferB.unregister();
			bufferB.clear();
		}
		if(scaledBufferA != null) {
			scaledBufferA.unregister();
			scaledBufferA.clear();
		}
		if(scaledBufferB != null) {
			scaledBufferB.unregister();
			scaledBufferB.clear();
		}
		if(scaledBufferC != null) {
			scaledBufferC.unregister();
			scaledBufferC.clear();
		}
		TextureManager.getInstance().unRegisterTextureListener(this);
	}
	
	public void addEffect(EffectShader effect) {
		// A BlurFilter is put at the head so blur runs before other effects: adding a gamma effect
		// and then a blur gives blur then gamma, and a later blur goes ahead of an earlier one.
		effect.register();
		if(effect instanceof BlurFilter) {
			effects.addFirst(effect);
		} else {
			effects.addLast(effect);
		}
		invalidate();
	}
	
	public void addEffects(LinkedList<EffectShader> effects) {
		for(int i = 0; i < effects.size(); i++) {
			addEffect(effects.get(i));
		}
		invalidate();
	}
	
	public void clearEffects() {
		// activeBuffer is dropped but dirty is not set, so until invalidate is called render
		// returns the caller's drawable with only the chain's alpha and size applied.
		while(effects.size() > 0) {
			effects.removeFirst().unregister();
		}
		alpha = 255;
		activeBuffer = null;
	}
	
	public boolean hasEffects() {
		return effects.size() > 0;
	}
	
	public void setAlpha(int alpha) {
		// Applied only to the returned drawable, so it needs no invalidate.
		this.alpha = alpha;
	}
	
	public void invalidate() {
		dirty = true;
		activeBuffer = null;
	}
	
	public void resetState() {
		invalidate();
		scaledDirty = true;
		scaled = false;
	}
	
	public void setOffset(int dx, int dy) {
		// Used as a negative translation when the source is copied, which happens only on a dirty
		// render.
		offsetX = dx;
		offsetY = dy;
	}
	
	public GLDrawable render(GLCanvas canvas, GLDrawable drawable) {
		// The bounds are copied first because the source is redrawn at the origin and its bounds
		// are overwritten.
		Rect bounds = new Rect(drawable.getBounds());
		if(dirty != false) {
			dirty = false;
			activeBuffer = bufferB;
			activeBuffer.bind(canvas);
			activeBuffer.setClearColorOnBind(0);
			canvas.save();
			canvas.reset();
			canvas.clipRect(clipBounds);
			canvas.translate(-offsetX, -offsetY);
			drawable.setBounds(0, 0, bounds.width(), bounds.height());
			drawable.setAlpha(255);
			drawable.draw(canvas);
			canvas.restore();
			activeBuffer.unbind(canvas);
			drawable = activeBuffer.getDrawable();
			
			// ping-pong between the two framebuffers, one pass per effect
			final int cnt = effects.size();
			for(int i = 0; i < cnt; i++) {
				// Effect 0 writes bufferA while reading bufferB, effect 1 writes bufferB while
				// reading bufferA; with three effects the result ends in bufferA.
				activeBuffer = (i % 2 == 0) ? bufferA : bufferB;
				activeBuffer.bind(canvas);
				activeBuffer.setClearColorOnBind(0);
				canvas.save();
				canvas.reset();
				EffectShader effect = effects.get(i);
				if(effect instanceof ToggleFilterGroup) {
					// Filter groups are rendered into the reduced buffers, and their output is
					// drawn stretched to full size into the active buffer.
					renderScaled(canvas, drawable, (ToggleFilterGroup)effect).draw(canvas);
				} else {
					effect.setScaleSize(drawable.getBounds().width(), drawable.getBounds().height());
					effect.setViewSize(canvas.getViewportWidth(), canvas.getViewportHeight());
					// The framebuffer drawable is reused on every pass, so its previous shader is
					// put back after drawing.
					GLShaderWrapper old = drawable.getShaderWrapper();
					drawable.setShaderWrapper(effect);
					drawable.draw(canvas);
					drawable.setShaderWrapper(old);
				}
				canvas.restore();
				activeBuffer.unbind(canvas);
				drawable = activeBuffer.getDrawable();
			}
		}
		if(activeBuffer != null) {
			// On a clean call this returns the cached pass; alpha and the chain's width and height
			// are reapplied every time, at the source's original left and top.
			drawable = activeBuffer.getDrawable();
		}
		drawable.setAlpha(alpha);
		drawable.setBounds(bounds.left, bounds.top, bounds.left + width, bounds.top + height);
		return drawable;
	}
	
	private GLDrawable renderScaled(GLCanvas canvas, GLDrawable drawable, ToggleFilterGroup effect) {
		// Downscales the source into scaledBufferA, draws it through the group into scaledBufferB,
		// then draws B through the group again into scaledBufferC, all at the reduced size; e.g.
		// intensity 0.25 on a 720x1280 chain gives 180x320 buffers.
		if(scaledDirty != false) {
			scaledDirty = false;
			scaled = true;
			float fwidth = width;
			float fheight = height;
			int newWidth = (int)Math.ceil(effect.getIntensity() * fwidth);
			int newHeight = (int)Math.ceil(effect.getIntensity() * fheight);
			if(scaledBufferA == null) {
				scaledBufferA = new GLFramebuffer(newWidth, newHeight,
						true, 0, 0, false);
				scaledBufferA.register();
			}
			canvas.save();
			canvas.reset();
			scaledBufferA.bind(canvas);
			scaledBufferA.setClearColorOnBind(0);
			canvas.scale((float)newWidth / fwidth, (float)newHeight / fheight);
			drawable.draw(canvas);
			scaledBufferA.unbind(canvas);
			canvas.restore();
			
			// Lets the group's shaders compute texel steps from the reduced size rather than the
			// full one.
			effect.setScaleSize(newWidth, newHeight);
			
			if(scaledBufferB == null) {
				scaledBufferB = new GLFramebuffer(newWidth, newHeight,
						true, 0, 0, false);
				scaledBufferB.register();
			}
			canvas.save();
			canvas.reset();
			scaledBufferB.bind(canvas);
			scaledBufferB.setClearColorOnBind(0);
			drawable = scaledBufferA.getDrawable();
			drawable.setShaderWrapper(effect);
			drawable.draw(canvas);
			drawable.setShaderWrapper(null);
			scaledBufferB.unbind(canvas);
			canvas.restore();
			
			if(scaledBufferC == null) {
				scaledBufferC = new GLFramebuffer(newWidth, newHeight,
						true, 0, 0, false);
				scaledBufferC.register();
			}
			canvas.save();
			canvas.reset();
			scaledBufferC.bind(canvas);
			scaledBufferC.setClearColorOnBind(0);
			drawable = scaledBufferB.getDrawable();
			drawable.setShaderWrapper(effect);
			drawable.draw(canvas);
			drawable.setShaderWrapper(null);
			scaledBufferC.unbind(canvas);
			canvas.restore();
		}
		if(scaledBufferC != null) {
			drawable = scaledBufferC.getDrawable();
		}
		// Bounds at full size make the small texture stretch back over the chain's area when
		// drawn.
		drawable.setBounds(0, 0, width, height);
		return drawable;
	}
	
	public void captureBitmap(GLCanvas canvas, GLDrawable drawable, CaptureCallback callback) {
		// Renders into a temporary full-size buffer and queues a ScreenCapture between bind and
		// unbind, so that buffer is the target when glReadPixels runs; calls made while capturing
		// is set do nothing.
		if(capturing == false) {
			capturing = true;
			GLFramebuffer buffer = new GLFramebuffer(width, height, true, 0, 0, false);
			buffer.bind(canvas);
			buffer.setClearColorOnBind(0);
			canvas.save();
			canvas.reset();
			render(canvas, drawable).draw(canvas);
			canvas.restore();
			canvas.addRenderable(new ScreenCapture(callback), RenderContext.acquire());
			buffer.unbind(canvas);
			buffer.clear();
		}
	}
	
	public interface CaptureCallback {
		public void onCaptured(Bitmap bitmap);
	}
	
	private class ScreenCapture implements Renderable {

		/**
		 * A Handler built with no arguments uses the looper of the thread that creates the
		 * ScreenCapture, so onCaptured runs there; the message code only has to match the one set
		 * in run.
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0xff0000ff) {
					if(callback != null) {
						callback.onCaptured((Bitmap)msg.obj);
					}
				}
			}
			
		};
		
		private CaptureCallback callback = null;
		
		ScreenCapture(CaptureCallback cb) {
			callback = cb;
		}
		
		@Override
		public void run(long drawingTime, RenderContext context) {
			// One int per pixel holds the four RGBA bytes read back.
			final IntBuffer pixelBuffer = IntBuffer.allocate(width * height);
			final IntBuffer pixelMirroredArray = IntBuffer.allocate(width * height);
			GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, 
					GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
			Log.d("glext", "bitmap convert");
			// The flip and the Bitmap creation go through TaskRunner instead of running inside the
			// render call.
			TaskRunner.execute(new Runnable() {

				@Override
				public void run() {
					// GL rows start at the bottom, so flip them vertically
					for(int y = 0; y < height; y++) {
						for(int x = 0; x < width; x++) {
							// Example with height 4: row 0 goes to row 3 and row 3 to row 0.
							int index_in = y * width + x;
							int index_out = (height - y - 1) * width + x;
							
							pixelMirroredArray.put(index_out, pixelBuffer.get(index_in));
						}
					}
					
					Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					bitmap.copyPixelsFromBuffer(pixelMirroredArray);
					
					Message msg = Message.obtain();
					msg.obj = bitmap;
					msg.what = 0xff0000ff;
					handler.sendMessage(msg);
					
					capturing = false;
					Log.d("glext", "bitmap convert complete");
				}
				
			});
		}
		
	}
}
