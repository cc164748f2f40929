/*
 * Draws a particle effect on top of the view's children and reports its progress over time.
 * loadParticles reads an effect and takes its duration from the first emitter. start positions the
 * effect, starts it and records the start time. Each dispatchDraw then draws a frame and, when a
 * listener is set, reports elapsed time divided by duration and requests the next frame. Once
 * progress passes 1, the listener's onFinish runs, followed by stop. The view registers with
 * ModuleRegistry when constructed; cleanup unregisters it and frees the sprite batch.
 */
package com.melviria.launcherstyleoppof5theme.common.glext.particle;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.go.gl.badlogic.gdx.Disposable;
import com.go.gl.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.go.gl.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.go.gl.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;

public class GLParticleView extends GLView implements Disposable, CountingHandler {

    private ParticleEffect effect;
    private SpriteBatch batch;

    private float scale = 1.0f;
    /**
     * This value divides the elapsed uptimeMillis in dispatchDraw, and loadParticles replaces it.
     */
    private float duration = 1000.f; //默认值

    /**
     * Holds -1 until start is called.
     */
    private long startTime = -1;
    private boolean running = false;
    private ParticleListener listener;

    public GLParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        batch = new SpriteBatch(2500);
        ModuleRegistry.getInstance().registerModule(this);
    }

    public void loadParticles(String path) {
        if (effect == null) {
            effect = new ParticleEffect();
        }
        effect.load(getContext(), path);
        // duration becomes the larger of the first emitter's low minimum and low maximum.
        float max = ((ParticleEmitter) effect.getEmitters().get(0)).getDuration().getLowMax();
        float min = ((ParticleEmitter) effect.getEmitters().get(0)).getDuration().getLowMin();
        duration = Math.max(min, max);
    }

    public void start(int centerX, int centerY) {
        if (effect == null) {
            effect = new ParticleEffect();
        }
        // Position in unscaled coordinates, with the y axis negated
        effect.setPosition(centerX / scale, -centerY / scale);
        effect.start();
        startTime = SystemClock.uptimeMillis();
        setVisibility(VISIBLE);
        running = true;
    }

    /**
     * stop always ends by disposing and clearing effect, so a later start without loadParticles
     * creates a new, unloaded ParticleEffect.
     */
    public void stop() {
        if (effect == null) {
            effect = new ParticleEffect();
        }

        if (effect.isComplete()) {
            effect.dispose();
        }
        setVisibility(INVISIBLE);
        running = false;
        dispose();
    }

    public void setListener(ParticleListener l) {
        listener = l;
    }

    /**
     * Picks the drawing scale from the smaller side: exact values for 540, 640, 720 and 1080,
     * otherwise 1.6 above 1080, 0.8 below 540 and 1.0 in between. For example, a 1080×1920 view
     * gives 1.4 and an 800×1280 view gives 1.0.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int size = Math.min(w, h);
        switch (size) {
        case 540:
            scale = 0.8f;
            break;
        case 640:
            scale = 1.0f;
            break;
        case 720:
            scale = 1.2f;
            break;
        case 1080:
            scale = 1.4f;
            break;
        default:
            if (size > 1080) {
                scale = 1.6f;
            } else if (size < 540){
                scale = 0.8f;
            } else {
                scale = 1.0f;
            }
            break;
        }
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        super.dispatchDraw(canvas);
        if (effect != null && running) {
            canvas.save();
            batch.begin(canvas);
            // Scaling after begin and before setMVPMatrix makes the batch draw with the scaled
            // matrix, which matches the positions divided by scale in start.
            canvas.scale(scale, scale);
            batch.setMVPMatrix(canvas);
            effect.draw(batch, canvas.getDeltaDrawingTime() * 0.001f);
            batch.end();
            canvas.restore();
            if(listener != null && running) {
                // For example, with duration 1000, progress is 0.25 at 250 ms after start; after
                // more than 1000 ms it exceeds 1 and the finish branch runs.
                float progress = (SystemClock.uptimeMillis() - startTime) / duration;
                if (progress <= 1) {
                    listener.onProgress(this, progress);
                } else {
                    running = false;
                    listener.onFinish(this);
                    stop();
                }
                // Requests the next frame; this call is reached only when a listener is set.
                invalidate();
            } 
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        dispose();
        // The batch is freed only here, so the view must not draw after cleanup.
        batch.dispose();
        ModuleRegistry.getInstance().unregisterModule(this);
    }

    @Override
    public void dispose() {
        if (effect != null) {
            effect.dispose();
            effect = null;
        }
    }

    @Override
    public boolean handleMessage(int whatFlag, int countNum, Message msg) {
        return false;
    }
    
    @Override
    public int getCount() {
        return 15;
    }

    public interface ParticleListener {
        void onProgress(GLParticleView view, float factor);
        void onFinish(GLParticleView view);
    }
}
