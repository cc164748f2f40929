/*
 * Draws an animated arrow from a sprite sheet whose bitmap holds a 3x2 grid of six frames. Each
 * onDraw picks the current frame through texture coordinates, scales it to cover the view around
 * its centre, and advances the frame by elapsed wall-clock time. While animating, every draw posts
 * message 0x64 to animHandler 20 ms later, and that handler invalidates the view, so drawing keeps
 * looping. cleanup stops the loop and frees the drawable and bitmap.
 */
package com.melviria.launcherstyleoppof5theme.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;

/**
 * 启动升级指导页输入时出现的向上箭头
 */
public class UpArrowView extends GLView {
    private BitmapGLDrawable drawable;
    private Bitmap bitmap;

    /**
     * Extra zoom on top of the cover scale; raised to 1.5 on screens of density 3 or more.
     */
    private float scale = 1f;
    private int columns = 3;
    private int rows = 2;
    private int frameCount = 6;
    /**
     * Frame 0 is held 1000 ms, and frames 1 to 5 are held 100 ms each, before the sequence wraps
     * to frame 0 again.
     */
    private long frameInterval = 1000;
    /**
     * Zero means no frame has been timed yet; the first onDraw starts the clock.
     */
    private long lastFrameTime;
    private int frameIndex;

    private boolean animating;

    public UpArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        // Decodes the sheet at full ARGB_8888 quality with dithering off.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.updapage_enter_animation, options);
        drawable = new BitmapGLDrawable(new BitmapDrawable(bitmap));
        animating = true;

        if (ScreenUtils.getDensity() >= 3) {
            scale = 1.5f;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        super.onDraw(canvas);

        float cellWidth = 1f / columns;
        float cellHeight = 1f / rows;

        // Frame index maps to a grid cell; frame 4 gives column 1, row 1, so u runs 1/3 to 2/3 and
        // v runs 0.5 to 1.
        float u0 = (frameIndex % columns) * cellWidth;
        float v0 = (frameIndex / columns) * cellHeight;
        float u1 = u0 + cellWidth;
        float v1 = v0 + cellHeight;
        drawable.setTexCoord(u0, v0, u1, v1);

        int cw = getWidth();
        int ch = getHeight();

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        float sx = (float) cw / w;
        float sy = (float) ch / h;

        float s;
        // The larger factor makes the frame cover the view; a 300x100 view with a 100x100 drawable
        // gives sx 3 and sy 1, so s is 3 before the extra zoom.
        if (sx > sy) {
            s = sx;
        } else {
            s = sy;
        }
        s = s * scale;

        // Centres the drawable in the view, then scales it around the drawable's own centre.
        int x = (cw - w) / 2;
        int y = (ch - h) / 2;

        canvas.translate(x, y);
        canvas.scale(s, s, w / 2, h / 2);

        drawable.draw(canvas);

        if (lastFrameTime == 0) {
            lastFrameTime = System.currentTimeMillis();
        }

        // When the interval has elapsed the frame advances; stepping past frame 5 wraps to 0 and
        // restores the 1000 ms hold, and any other step uses 100 ms.
        if (System.currentTimeMillis() - lastFrameTime > frameInterval) {
            frameIndex++;

            if (frameIndex >= frameCount) {
                frameIndex = frameIndex % frameCount;
                frameInterval = 1000;

            } else {
                frameInterval = 100;
            }

            lastFrameTime = System.currentTimeMillis();
        }

        if (animating) {
            // Re-posting from each draw keeps the animation going until cleanup clears animating.
            animHandler.sendEmptyMessageDelayed(0x64, 20);
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();

        if (drawable != null) {
            drawable.clear();
            drawable = null;
        }

        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }

        // Dropping the pending message and clearing the flag stop any further invalidation after
        // the bitmap is recycled.
        animHandler.removeMessages(0x64);
        animating = false;
    }

    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x64) {
                // Removes duplicate pending ticks so each tick causes a single redraw.
                animHandler.removeMessages(0x64);
                invalidate();
            }
        }

    };

}
