/*
 * A one-shot memory-clean animation plays over a beaker icon. start hides the real icon view,
 * records its on-screen rectangle and padding, and loads beaker, fire, lamp, bubble and mask
 * bitmaps scaled to the icon's content. It then starts the first of four chained stages on one
 * value animation whose value runs from 0 to 4. onDraw draws each frame into an offscreen
 * framebuffer and composites it through the icon mask with SRC_IN, so only the mask's shape shows.
 * advanceAnimation starts each next stage when the previous one finishes and takes a new memory
 * reading before the last stage. After the last stage, resetState reports the freed amount, pushes
 * the new fraction to the shared icons, shows the real view again and runs the finish callback.
 */
package com.melviria.launcherstyleoppof5theme.common.views.icon.clean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.animation.InterpolatorValueAnimation;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.ColorGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.graphics.GLFramebuffer;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.MemoryUtil;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

public class CleanTasksAnimationView extends GLView {

    /**
     * The icon view hidden while the animation runs; resetState makes it visible again and clears
     * this reference.
     */
    private CleanTaskGLModel3DView modelView;

    private GLDrawable iconDrawable;
    private BitmapGLDrawable maskDrawable;
    private BitmapGLDrawable beakerDrawable;
    private BitmapGLDrawable beakerShadowDrawable;
    private BitmapGLDrawable fireDrawable;
    private BitmapGLDrawable lampDrawable;
    private ColorGLDrawable liquidDrawable;

    private BubbleSprite bubbles;

    private DecelerateInterpolator decelerator = new DecelerateInterpolator();

    /**
     * Offscreen target the size of the icon's on-screen rectangle; the whole icon is drawn into it
     * first and then masked onto the screen.
     */
    private GLFramebuffer frameBuffer;
    private Rect iconBounds;

    private int paddingLeft;
    private int paddingTop;
    /**
     * Liquid geometry in content pixels, from the same 198-unit grid CleanTaskGLModel3DView uses,
     * so the animated liquid lines up with the static icon's.
     */
    private float liquidTop;
    private float liquidLeft;
    private float liquidWidth;
    private float liquidMaxHeight;

    private float fireX;
    private float fireTopY;
    /**
     * The fire's scale factors oscillate between 0.9 and 1: each frame adds the step, and the
     * step's sign flips when a bound is reached.
     */
    private float fireScaleX = 1f;
    private float fireScaleXStep = -0.005f;
    private float fireScaleY = 1f;
    private float fireScaleYStep = -0.004f;

    /**
     * Negative, so as the content shrinks it is also moved up by this offset times the lost scale.
     */
    private float lampOffsetY;
    /**
     * startPercent is the used fraction when the animation begins; endPercent stays -1 until the
     * third stage ends.
     */
    private float startPercent;
    private float endPercent;

    /**
     * Set false only in the last stage, once every bubble has run past its visible frames. The
     * array below starts the two bubbles at frames -1 and -4, so they appear out of step because
     * negative frames draw nothing.
     */
    private boolean bubblesActive;
    // Per bubble: x offset, y offset, animation frame.
    private int[] bubbleFrames = new int[] {20,-15,-1, 8,-5,-4};
    /**
     * Bubble frames advance at most once per interval, whatever the frame rate.
     */
    private long bubbleIntervalMs = 180l;
    private long lastBubbleTime;

    private boolean animating;
    /**
     * One animation object is restarted for each stage, and its value is the overall progress from
     * 0 to 4.
     */
    private InterpolatorValueAnimation animation;
    private float animationProgress;
    private final Interpolator animInterpolator = InterpolatorFactory.getInterpolator(
            8, 0, new float[] { 0.54f, 0.14f });

    /**
     * startMemory is the available memory passed to start; freedMemory stays -1 until the last
     * stage begins.
     */
    private long startMemory;
    private long freedMemory;
    private int contentWidth;
    private int contentHeight;

    private Runnable onFinished;

    public CleanTasksAnimationView(Context context) {
        super(context);
    }

    public void start(GLView pageView, Runnable onFinished, long availableMem) {
        // Precondition: pageView must contain a view with this id of type CleanTaskGLModel3DView,
        // or the cast fails.
        modelView = (CleanTaskGLModel3DView) pageView.findViewById(R.id.model);

        iconBounds = new Rect();
        modelView.getGlobalVisibleRect(iconBounds);
        paddingLeft = modelView.getPaddingLeft();
        paddingTop = modelView.getPaddingTop();

        final long total = MemoryUtil.getTotalMemory(getApplicationContext());
        startMemory = availableMem;
        freedMemory = -1l;
        endPercent = -1.0f;
        // Both values are shifted right by 10 before the float division. Example: 1,048,576
        // available of 4,194,304 total gives 1024 / 4096 = 0.25, so startPercent is 0.75.
        startPercent = 1.0f - ((float) (startMemory >> 10) / (total >> 10));
        this.onFinished = onFinished;

        final Resources res = getContext().getResources();

        // The icon is square: iconSize serves as both width and height, and the padding is taken
        // off each side.
        final int fullWidth = GLModel3DView.iconSize;
        final int left = modelView.getPaddingLeft();
        final int top = modelView.getPaddingTop();
        final int right = fullWidth - modelView.getPaddingRight();
        final int bottom = fullWidth - modelView.getPaddingBottom();
        final int width = right - left;
        final int height = bottom - top;
        iconDrawable = modelView.getDrawable();
        BitmapDrawable drawable = (BitmapDrawable) res.getDrawable(R.drawable.memory_iconbase_mask);
        maskDrawable = new BitmapGLDrawable(drawable);
        // The mask bitmap's own width is the reference for fire, lamp and bubbles, which are
        // scaled by width / maskOriWidth. Example: a 200 px mask and 100 px content draw a 60 × 80
        // fire bitmap at 30 × 40.
        int maskOriWidth = drawable.getIntrinsicWidth();

        maskDrawable.setBounds(0, 0, width, height);
        contentWidth = width;
        contentHeight = height;

        beakerDrawable = new BitmapGLDrawable((BitmapDrawable) res.getDrawable(R.drawable.memory_beaker));
        beakerShadowDrawable = new BitmapGLDrawable((BitmapDrawable) res.getDrawable(R.drawable.memory_beaker_shadow));

        // The beaker is drawn at 4/3 of the content size using integer math: 100 gives 133.
        final int beakerWidth = width * 4 / 3;
        final int beakerHeight = height * 4 / 3;
        beakerDrawable.setBounds(0, 0, beakerWidth,  beakerHeight);
        beakerShadowDrawable.setBounds(0, 0, beakerWidth,  beakerHeight);

        final BitmapDrawable fireDrawableOri = (BitmapDrawable) res.getDrawable(R.drawable.memory_fire);
        fireDrawable = new BitmapGLDrawable(fireDrawableOri);
        fireDrawable.setBounds(0,
                0,
                fireDrawableOri.getIntrinsicWidth() * width / maskOriWidth,
                fireDrawableOri.getIntrinsicHeight() * width / maskOriWidth);

        final BitmapDrawable lampDrawableOri = (BitmapDrawable) res.getDrawable(R.drawable.memory_lamp);
        lampDrawable = new BitmapGLDrawable(lampDrawableOri);
        lampDrawable.setBounds(0,
                0,
                lampDrawableOri.getIntrinsicWidth() * width / maskOriWidth,
                lampDrawableOri.getIntrinsicHeight() * width / maskOriWidth);

        // Bubbles
        bubbles = new BubbleSprite(getContext(), (float) width / maskOriWidth);
        bubblesActive = true;

        liquidDrawable = new ColorGLDrawable(0xfff44289);

        // Example with content width 198: scale 1, so the fire sits 88 right and its lowest
        // position is 188 down, while the lamp offset is -60.
        final float scale = width / 198f;
        liquidLeft = 69f * scale;
        liquidTop = 145f * scale;
        liquidWidth = 62f * scale;
        liquidMaxHeight = 98f * scale;

        fireX = 88f * scale;
        fireTopY = 188f * scale;
        lampOffsetY = -60f * scale;

        // Sized to the icon's on-screen rectangle, which onDraw later uses as the composite area.
        frameBuffer = new GLFramebuffer(
                iconBounds.right - iconBounds.left,
                iconBounds.bottom - iconBounds.top,
                true, 0, 0, false);
        frameBuffer.register();

        animationProgress = 0.0f;
        animating = true;
        animation = new InterpolatorValueAnimation(1.0f);
        animation.setInterpolation(decelerator);
        // First stage: value from 0 to 1; advanceAnimation chains the later stages.
        animation.start(0.0f, 1.0f, 750);

        // The real icon is hidden so only this view's animated copy shows.
        modelView.setVisibility(View.INVISIBLE);

        postInvalidate();
    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        // While animating, every frame advances the value, may start the next stage, and asks for
        // another frame.
        if (animating) {
            animation.animate();
            animationProgress = animation.getValue();
            advanceAnimation(animationProgress);
            postInvalidate();
        }

        // Stages: 0–1 shrinks the content to 0.8 and raises the fire (firePercent 1 to 0.2); 1–2
        // drains the liquid; 2–3 grows the content back and lowers the fire; 3–4 refills the
        // liquid to endPercent without scaling. Example: progress 1.5 gives liquidPercent 0.5.
        float scalePercent = 1.0f;
        float firePercent = 1.0f;
        float liquidPercent = 1.0f;
        float percent = startPercent;

        // False only in the last stage, which also switches how bubble frames wrap.
        boolean scale = true;
        if (animationProgress <= 1.0f) {
            final float progress = animationProgress;
            scalePercent = 1.0f - 0.20f * progress;
            firePercent = 1.0f - 0.8f * progress;
            final float movePercent = 1.0f;
            liquidPercent = movePercent;
        } else if (animationProgress <= 2.0f) {
            final float progress = animationProgress - 1.0f;
            scalePercent = 0.8f;
            firePercent = 0.2f;
            final float movePercent = 1.0f - progress;
            liquidPercent = movePercent;
        } else if (animationProgress <= 3.0f) {
            final float progress = animationProgress - 2.0f;
            scalePercent = 0.8f + 0.2f * progress;
            firePercent = 0.2f + 0.8f * progress;
            final float movePercent = 0.0f;
            liquidPercent = movePercent;
        } else {
            final float progress = animationProgress - 3.0f;

            final float movePercent = progress;
            percent = endPercent;
            scale = false;
            liquidPercent = movePercent;
        }

        frameBuffer.bind(canvas);

        frameBuffer.setClearColorOnBind(0);
        canvas.save();
        canvas.reset();
        // The canvas is reset and then offset by the padding, so content in the framebuffer sits
        // where the model view drew it.
        canvas.translate(paddingLeft, paddingTop);
        if (iconDrawable != null) {
            iconDrawable.draw(canvas);
        }

        // Scaling shrinks about the top-left, so the content is moved up by the lamp offset and
        // right by half the lost width to stay centred. Example: scale 0.8 with width 100 moves it
        // 10 px right.
        if (scale) {
            canvas.scale(scalePercent, scalePercent);
            canvas.translate(0f, lampOffsetY * (1.0f - scalePercent));
            canvas.translate((1.0f - scalePercent) * contentWidth / 2.0f, 0f);
        }

        // Beaker
        if (beakerShadowDrawable != null) {
            beakerShadowDrawable.draw(canvas);
        }

        // Example: startPercent 0.75, liquidPercent 0.5 and liquidMaxHeight 98 give a height of
        // 36.75, truncated when top is cast.
        float height = percent * liquidPercent * liquidMaxHeight;
        final int left = (int) (paddingLeft + liquidLeft);
        final int right = (int) (left + liquidWidth);
        final int bottom = (int) (paddingTop + liquidTop);
        final int top = (int) (bottom - height);
        if (liquidDrawable != null) {
            liquidDrawable.setBounds(left, top, right, bottom);
            liquidDrawable.draw(canvas);
        }

        if (bubblesActive && bubbles != null) {
            final int bubbleFrameStride = 3;
            final int bubbleFrameCount = bubbleFrames.length / bubbleFrameStride;
            // Bubbles stay at the starting liquid surface rather than following the draining
            // level.
            final int bubbleTop = (int) (bottom - startPercent * liquidMaxHeight);
            if (bubbleFrameCount > 0) {
                boolean needUpdate = false;
                if (System.currentTimeMillis() - lastBubbleTime > bubbleIntervalMs) {
                    needUpdate = true;
                    lastBubbleTime = System.currentTimeMillis();
                }

                for (int i = 0; i < bubbleFrameCount; i++) {
                    bubbles.drawFrame(canvas,
                            bubbleFrames[ i * bubbleFrameStride + 0] + left,
                            bubbleFrames[ i * bubbleFrameStride + 1] + bubbleTop,
                            bubbleFrames[ i * bubbleFrameStride + 2]);

                    // During the scaling stages a frame past the last wraps to minFrame (-3), so
                    // three invisible ticks pass before the bubble shows again. In the last stage
                    // frames keep rising past the visible range and stop showing; the frame < 0
                    // branch only fires for a bubble still below zero.
                    if (needUpdate) {
                        int frame = bubbleFrames[i * bubbleFrameStride + 2] + 1;
                        if (scale) {
                            if (frame >= bubbles.frameCount) {
                                frame = bubbles.minFrame;
                            }
                        } else {
                            if (frame < 0) {
                                frame = bubbles.frameCount;
                            }
                        }
                        bubbleFrames[i * bubbleFrameStride + 2] = frame;
                    }
                }

                // In the last stage, once every bubble's frame has reached frameCount, bubbles are
                // switched off for good.
                if (!scale && bubblesActive) {
                    boolean everBubbleLeftOne = false;
                    for (int i = 0; i < bubbleFrameCount; i++) {
                        if (bubbleFrames[i * bubbleFrameStride + 2] < bubbles.frameCount) {
                            everBubbleLeftOne = true;
                            break;
                        }
                    }

                    if (!everBubbleLeftOne) {
                        bubblesActive = false;
                    }
                }
            }
        }

        // Drawn after the liquid and bubbles so the beaker's outline sits on top of them.
        if (beakerDrawable != null) {
            beakerDrawable.draw(canvas);
        }

        // Fire
        if (fireDrawable != null) {
            // Interpolates from liquidTop (firePercent 0) to fireTopY (firePercent 1); at scale 1
            // with firePercent 0.2 that is 145 + 43 × 0.2 = 153.6. This translate is not saved, so
            // the lamp below inherits it until the outer restore.
            float currentFireY = liquidTop + (fireTopY - liquidTop) * firePercent;
            canvas.translate(fireX, currentFireY);

            canvas.save();
            // Scales about the fire's bottom centre, so the flicker grows and shrinks from its
            // base.
            canvas.translate(fireDrawable.getBounds().centerX(),
                    fireDrawable.getBounds().bottom);
            canvas.scale(fireScaleX, fireScaleY);
            canvas.translate(-fireDrawable.getBounds().centerX(),
                    -fireDrawable.getBounds().bottom);

            fireDrawable.draw(canvas);
            canvas.restore();

            fireScaleX += fireScaleXStep;
            fireScaleY += fireScaleYStep;
            // Example on X: 1 steps down by 0.005 to about 0.9, where the step flips and climbs
            // back to 1.
            if (fireScaleX >= 1f || fireScaleX <= 0.9f) {
                fireScaleXStep = -fireScaleXStep;
            }
            if (fireScaleY >= 1f || fireScaleY <= 0.9f) {
                fireScaleYStep = -fireScaleYStep;
            }

            // Lamp
            canvas.translate(fireDrawable.getBounds().centerX() - lampDrawable.getBounds().centerX(),
                    fireDrawable.getBounds().bottom + fireDrawable.getBounds().centerY()
                    - lampDrawable.getBounds().centerY());
            // Both bounds start at 0, so the translation above centres the lamp horizontally under
            // the fire and puts its centre 1.5 fire heights below the fire's origin; the flicker
            // scale is not applied to it.
            lampDrawable.draw(canvas);

        }

        canvas.restore();

        frameBuffer.unbind(canvas);

        // Composite: inside a layer clipped to the icon rect, the mask is drawn at the padded
        // offset, then the framebuffer with SRC_IN keeps only pixels where the mask is opaque. The
        // blend mode is cleared before the layer is restored.
        int sc = canvas.saveLayer(iconBounds.left, iconBounds.top, iconBounds.right, iconBounds.bottom, 0);
        canvas.clipRect(iconBounds.left, iconBounds.top, iconBounds.right, iconBounds.bottom);
        canvas.translate(iconBounds.left, iconBounds.top);
        canvas.translate(paddingLeft, paddingTop);
        maskDrawable.draw(canvas);
        canvas.translate(-paddingLeft, -paddingTop);

        canvas.setBlendMode(PorterDuff.Mode.SRC_IN);
        frameBuffer.getDrawable().draw(canvas);
        canvas.setBlendMode(null);

        canvas.restoreToCount(sc);
    }

    private void advanceAnimation(float progress) {
        // The next stage is chosen from the current value once the running stage finishes.
        if (animation.isFinished()) {
            if (animationProgress <= 1.0f) {
                animation.setInterpolation(decelerator);
                animation.start(1.0f, 2.0f, 500);
            } else if (animationProgress <= 2.0f) {
                animation.setInterpolation(decelerator);
                animation.start(2.0f, 3.0f, 750);
            } else if (animationProgress <= 3.0f) {
                // Memory is read again here, so the last stage fills to the level measured now.
                // Example: 2048 available of 4096 gives endPercent 0.5.
                long availMem = MemoryUtil.getAvailableMemory(getApplicationContext());
                endPercent = 1.0f - ((float) (availMem >> 10) / (MemoryUtil.getTotalMemory(getApplicationContext()) >> 10));
                // This is negative when more memory is available than when the animation began.
                freedMemory = startMemory - availMem;
                animation.setInterpolation(animInterpolator);
                animation.start(3.0f, 4.0f, 750);
            } else {
                // After the last stage the reset is posted rather than run inside onDraw.
                scheduleReset();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // break the event dispatch chain by intercepting it.
        return true;
    }

    @Override
    public void cleanup() {
        super.cleanup();

        if (iconDrawable != null) {
            iconDrawable = null;
        }

        if (maskDrawable != null) {
            maskDrawable.clear();
            maskDrawable = null;
        }

        if (beakerShadowDrawable != null) {
            beakerShadowDrawable.clear();
            beakerShadowDrawable = null;
        }

        if (beakerDrawable != null) {
            beakerDrawable.clear();
            beakerDrawable = null;
        }

        if (liquidDrawable != null) {
            liquidDrawable.clear();
            liquidDrawable = null;
        }

        if (bubbles != null) {
            bubbles.release();
            bubbles = null;
        }

        if (fireDrawable != null) {
            fireDrawable.clear();
            fireDrawable = null;
        }

        if (lampDrawable != null) {
            lampDrawable.clear();
            lampDrawable = null;
        }

        if (frameBuffer != null) {
            frameBuffer.unregister();
            frameBuffer.clear();
            frameBuffer = null;
        }
    }

    private void scheduleReset() {
        TaskRunner.post(new Runnable() {

            @Override
            public void run() {
                resetState();
            }

        });
    }

    /**
     * Stops the animation and shows the real icon again. modelView is nulled afterwards, so a
     * second call skips the toast and the update; onFinished likewise runs once. updateMemPercent
     * clamps endPercent, so an unset -1 becomes 0.
     */
    private void resetState() {
        animationProgress = 0.0f;
        animating = false;

        final Rect bounds = new Rect();
        if (modelView != null) {
            modelView.getGlobalVisibleRect(bounds);
            MemoryUtil.showReleasedToast(getApplicationContext(), freedMemory);
            CleanTaskGLModel3DView.updateMemPercent(endPercent);

            modelView.setVisibility(View.VISIBLE);
            modelView.invalidate();
            modelView = null;
        }

        if (onFinished != null) {
            onFinished.run();
            onFinished = null;
        }
    }

    /**
     * The bubble bitmap is treated as a horizontal strip of four frames, and drawFrame picks one
     * through texture coordinates; bubbleHalfWidth is half of one frame's width.
     */
    static class BubbleSprite {

        private BitmapGLDrawable bubbleDrawable;
        public final int minFrame = -3;
        public final int frameCount = 4;
        private float scale;

        private int bubbleWidth;
        private int bubbleHeight;
        private float bubbleHalfWidth;
        private float bubbleHalfHeight;

        public BubbleSprite(Context context, float scale) {
            final Resources res = context.getResources();

            bubbleDrawable = new BitmapGLDrawable((BitmapDrawable) res.getDrawable(R.drawable.memory_bubble));

            bubbleWidth = bubbleDrawable.getIntrinsicWidth();
            bubbleHeight = bubbleDrawable.getIntrinsicHeight();
            bubbleHalfWidth = bubbleWidth / 4.0f / 2.0f;
            bubbleHalfHeight = bubbleHeight / 2.0f;

            this.scale = scale;
        }

        public void drawFrame(GLCanvas canvas, float tx, float ty, int frame) {
            // Frames outside 0 to 3 draw nothing, which the animation uses for delays.
            if (bubbleDrawable != null && frame >= 0 && frame < frameCount) {
                // Example: frame 2 maps texture coordinates 0.5 to 0.75.
                final float animPercent = (float) frame / frameCount;
                final float animSize = 1.0f / frameCount;
                bubbleDrawable.setTexCoord(animPercent, 0, animPercent + animSize, 1.0f);

                canvas.save();
                canvas.translate(tx, ty);
                canvas.translate(-bubbleHalfWidth, -bubbleHalfHeight);
                // X is scaled by scale / frameCount because the drawable spans the whole strip, so
                // one frame shows at its own width times scale; both axes pivot about the frame's
                // centre.
                canvas.scale(scale / frameCount, scale, bubbleHalfWidth, bubbleHalfHeight);
                bubbleDrawable.draw(canvas);
                canvas.restore();
            }
        }

        public void release() {
            if (bubbleDrawable != null) {
                bubbleDrawable.clear();
                bubbleDrawable = null;
            }
        }

    }
}
