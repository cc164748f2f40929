/*
 * Volume slider made of a thumb icon at the left, a thin track to its right, a fill covering the
 * track up to the progress point, and a round regulator knob at the end of the fill. Progress runs
 * from 0 to 1 and is always snapped to whole steps of the ring stream's maximum volume. Touches
 * map the x position onto the track, move the fill and knob on every event, and report the final
 * value to the listener only when the finger lifts or the gesture is cancelled. Track geometry is
 * derived from the thumb's bounds, so it is recomputed whenever the size changes.
 */
package com.melviria.launcherstyleoppof5theme.controlcenter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.graphics.NinePatchGLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;

public class SimpleSeekBar extends GLView {

    /**
     * Initial value before any snapping; onSizeChanged passes it through setProgress, which snaps
     * it to the volume steps.
     */
    private float progress = 0.5f;
    private GLDrawable thumbDrawable, trackBackground, trackFill, regulatorDrawable;
    private OnProgressChangeListener progressListener;

    public SimpleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackBackground = new NinePatchGLDrawable(
                (NinePatchDrawable)getResources().getDrawable(
                        R.drawable.screen_controlcenter_custom_tools_tuningbar_nonselected));
        trackFill = new NinePatchGLDrawable((NinePatchDrawable)getResources().getDrawable(
                R.drawable.screen_controlcenter_custom_tools_tuningbar_selected));
        regulatorDrawable = new BitmapGLDrawable((BitmapDrawable)getResources().getDrawable(
                R.drawable.screen_controlcenter_brightness_regulator));
        mMuteDrawable = new BitmapGLDrawable((BitmapDrawable)getResources().getDrawable(
                R.drawable.screen_controlcenter_volumes_least));
    }

    /**
     * Shown in place of the thumb when progress is exactly zero.
     */
    private GLDrawable mMuteDrawable;

    @Override
    protected void onDraw(GLCanvas canvas) {
        super.onDraw(canvas);
        if (trackBackground != null) {
            trackBackground.draw(canvas);
        }
        if (trackFill != null) {
            trackFill.draw(canvas);
        }
        if (regulatorDrawable != null) {
            regulatorDrawable.draw(canvas);
        }
        if(progress == 0){

        }
        if (thumbDrawable != null) {
            // Exact comparison works because snapping yields 0/max, which is exactly 0.0.
            if(progress == 0){
                // The mute icon borrows the thumb's bounds each frame so it occupies the same
                // spot.
                mMuteDrawable.setBounds(thumbDrawable.getBounds());
                mMuteDrawable.draw(canvas);
            }else {
                thumbDrawable.draw(canvas);
            }
        }

    }

    /**
     * Only the thumb is positioned here; the track still needs setProgress or onSizeChanged to be
     * placed relative to it.
     */
    public void setThumb(GLDrawable drawable) {
        thumbDrawable = drawable;
        if (drawable != null) {
            int realW = getWidth() - getPaddingLeft() - getPaddingRight();
            int realH = getHeight() - getPaddingTop() - getPaddingBottom();
            // The thumb is a square as tall as the padded height (or as wide, if narrower), pinned
            // to the left padding and centered vertically.
            int drawableSize = Math.min(realW, realH);
            int startX = getPaddingLeft();
            int startY = (getHeight() - drawableSize) / 2;
            drawable.setBounds(startX, startY, startX + drawableSize, startY + drawableSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (thumbDrawable != null) {
            int realW = w - getPaddingLeft() - getPaddingRight();
            int realH = h - getPaddingTop() - getPaddingBottom();
            int drawableSize = Math.min(realW, realH);
            int startX = getPaddingLeft();
            int startY = (h - drawableSize) / 2;
            thumbDrawable.setBounds(startX, startY, startX + drawableSize, startY + drawableSize);
        }
        // Re-running setProgress lays out the track, fill and knob against the new thumb bounds.
        setProgress(progress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int trackStartX = trackBackground.getBounds().left;
        int trackWidth = trackBackground.getBounds().right - trackBackground.getBounds().left;
        // Progress is the touch x minus the track start, divided by the track width, e.g. x 300 on
        // a track from 75 with width 525 gives about 0.57 before snapping.
        float rawPro = (int)event.getX() - trackStartX;
        progress = rawPro / (float)trackWidth;
        progress = progress < 0 ? 0 : progress;
        progress = progress > 1 ? 1 : progress;
        // Progress is snapped and the fill redrawn on every event, so the bar follows the finger
        // during a drag.
        setProgress(progress);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (null != progressListener) {
                    progressListener.onProgressCommitted(this, progress);
                }
                break;
        }
        // Returning true claims the whole gesture so move and up events keep arriving here.
        return true;
    }

    public void setProgress(float pro) {
        // 进度按铃声音量的级数取整
        AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int curVolume = (int)(streamMaxVolume * pro);
        // Snapping truncates, e.g. a ring maximum of 7 and input 0.5 give 3 steps and progress 3/7
        // ≈ 0.43; only an input of 1 reaches the top step.
        progress = (float)curVolume / (float)streamMaxVolume;
        if (null != thumbDrawable) {
            int trackEndX = getWidth() - getPaddingRight();
            // The track starts a quarter of the thumb's width to the right of the thumb, e.g.
            // thumb 0..60 gives a start of 75, and ends at the right padding.
            int trackStartX = thumbDrawable.getBounds().right + thumbDrawable.getBounds().width()
                    / 4;
            // The line is a tenth of the thumb's height, e.g. 6 px for a 60 px thumb.
            int lineHeight = thumbDrawable.getBounds().height() / 10;
            int lineStartY = (getHeight() - lineHeight) / 2;
            int trackWidth = trackEndX - trackStartX;
            trackBackground.setBounds(trackStartX, lineStartY, trackStartX + trackWidth, lineStartY
                    + lineHeight);
            // The fill ends at the progress point, e.g. 525 × 0.43 + 75 ≈ 300.
            int px = (int)(trackWidth * progress + trackStartX);
            trackFill.setBounds(trackStartX, lineStartY, px, lineStartY + lineHeight);

            // The knob is a square five line heights wide, centered horizontally on the fill's end
            // and vertically in the view.
            int regulatorViewWidth = (int)(lineHeight * 5f);
            int regulatorViewHeight = regulatorViewWidth;
            int regulatorViewY = (getHeight() - regulatorViewHeight) / 2;
            regulatorDrawable.setBounds(px - regulatorViewWidth / 2, regulatorViewY, px
                    + regulatorViewWidth / 2, regulatorViewY + regulatorViewHeight);
            invalidate();
        }
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressListener = listener;
    }

    /**
     * onProgressCommitted fires when a touch gesture ends; onRelease fires when the bar is cleaned
     * up.
     */
    public static interface OnProgressChangeListener {
        public void onProgressCommitted(GLView view, float progress);

        public void onRelease();
    }

    @Override
    public void cleanup() {
        // All five drawables are released, skipping any that are already null.
        clearDrawables(thumbDrawable, trackBackground, trackFill, regulatorDrawable, mMuteDrawable);
        thumbDrawable = null;
        trackBackground = null;
        trackFill = null;
        regulatorDrawable = null;
        if(progressListener != null){
            // The listener is told the bar is going away before the superclass cleans up.
            progressListener.onRelease();
        }
        super.cleanup();
    }

    private void clearDrawables(GLDrawable... drawables) {
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                drawables[i].clear();
            }
        }
    }
}
