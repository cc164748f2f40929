/*
 * A launcher icon view draws a beaker whose pink liquid level follows a used-memory fraction. That
 * fraction is held by one static CleanTaskManager shared by every instance. The first instance
 * constructed creates the manager and each instance registers itself with it; cleanup unregisters
 * the view and drops the static reference once the manager reports it has no views left.
 * onIconResized loads the beaker bitmaps lazily and maps liquid geometry from a 198-unit design
 * grid onto the icon's content width, and drawIcon layers shadow, liquid and beaker.
 * updateMemPercent pushes a new fraction into the manager, which sends the formatted percent back
 * to each view through showPercentText.
 */
package com.melviria.launcherstyleoppof5theme.common.views.icon.clean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.ColorGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLViewParent;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.gl.model.ModelInfo;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;

public class CleanTaskGLModel3DView extends GLModel3DView {

    /**
     * Shared by all instances: null until the first constructor runs, and set back to null when
     * cleanup of the last registered view makes removeView return true, so the next constructor
     * builds a fresh manager.
     */
    private static CleanTaskManager sharedManager;

    private BitmapGLDrawable beakerDrawable;
    private BitmapGLDrawable beakerShadowDrawable;
    private ColorGLDrawable liquidDrawable;
    /**
     * Liquid geometry in pixels, measured from the content's top-left inside the padding and
     * filled by onIconResized; beakerLeft is the liquid's left edge, not the beaker's.
     */
    private float beakerLeft;
    private float liquidTop;
    private float liquidWidth;
    private float liquidMaxHeight;

    public CleanTaskGLModel3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (sharedManager == null) {
            sharedManager = new CleanTaskManager();
        }

        sharedManager.addView(this);
    }

    @Override
    public void setDrawable(GLDrawable drawable) {
        this.drawable = drawable;
        if (drawable != null) {
            drawable.setBounds(mPaddingLeft, mPaddingTop, iconSize - mPaddingRight, iconSize - mPaddingBottom);
        }

        // Recomputes beaker bounds and liquid geometry for the current iconSize and padding, so
        // the beaker always covers the same content rectangle as the new drawable.
        onIconResized();
        invalidate();
    }

    @Override
    protected void onIconResized() {
        if (drawable != null) {
            final Resources res = getContext().getResources();
            // The bitmaps are loaded once per view; cleanup clears and nulls them, so a later
            // resize loads them again.
            if (beakerDrawable == null) {
                beakerDrawable = new BitmapGLDrawable((BitmapDrawable) res.getDrawable(R.drawable.memory_beaker_2));
                beakerShadowDrawable = new BitmapGLDrawable((BitmapDrawable) res.getDrawable(R.drawable.memory_beaker_shadow_2));

                liquidDrawable = new ColorGLDrawable(0xfff44289);
            }

            beakerDrawable.setBounds(mPaddingLeft, mPaddingTop, iconSize - mPaddingRight, iconSize - mPaddingBottom);
            beakerShadowDrawable.setBounds(mPaddingLeft, mPaddingTop, iconSize - mPaddingRight, iconSize - mPaddingBottom);

            // Example: a content width of 99 px gives scale 0.5, so the liquid's left edge is
            // 34.5, its bottom 72.5, its width 31 and its full height 49 px.
            final float scale = (iconSize - mPaddingRight - mPaddingLeft) / 198f;
            beakerLeft = 69f * scale;
            liquidTop = 145f * scale;
            liquidWidth = 62f * scale;
            liquidMaxHeight = 98f * scale;
        }
    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void drawIcon(GLCanvas canvas) {
        super.drawIcon(canvas);

        // Order matters: shadow first, then liquid, then the beaker on top so its outline overlays
        // the liquid's edges.
        if (beakerShadowDrawable != null) {
            beakerShadowDrawable.draw(canvas);
        }

        if (liquidDrawable != null) {
            float percent = sharedManager.getMemPercent();
            // The manager's value is clamped again here, so the liquid never drops below the
            // bottom line or rises above liquidMaxHeight.
            if (percent < 0) {
                percent = 0;
            } else if (percent > 1) {
                percent = 1;
            }

            // Example at scale 1: a percent of 0.5 gives height 49, so the rect runs from bottom -
            // 49 up to bottom = paddingTop + 145; the int casts truncate.
            float height = percent * liquidMaxHeight;
            final int left = (int) (mPaddingLeft + beakerLeft);
            final int right = (int) (left + liquidWidth);
            final int bottom = (int) (mPaddingTop + liquidTop);
            final int top = (int) (bottom - height);
            liquidDrawable.setBounds(left, top, right, bottom);
            liquidDrawable.draw(canvas);
        }

        if (beakerDrawable != null) {
            beakerDrawable.draw(canvas);
        }
    }

    @Override
    public ModelInfo getModelInfo() {
        return null;
    }

    @Override
    public void setModelInfo(ModelInfo modelInfo) {
    	// Do nothing.
    }

    @Override
    public void cleanup() {
        // removeView returns true when no views remain, and the static reference is cleared so the
        // released manager is not reused.
        if (sharedManager.removeView(this)) {
            sharedManager = null;
        }

        super.cleanup();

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
    }

    @Override
    public void onShow() {
        // Do nothing.
    }

    @Override
    public String getPercentText() {
        // With no manager the text falls back to "0%".
        return CleanTaskManager.formatPercent(sharedManager != null ? sharedManager.getMemPercent() : 0);
    }

    public void showPercentText(String text) {
        GLViewParent parent = getGLParent();
        // The title is replaced only when the parent is an IconView that currently shows its name.
        if (parent != null && parent instanceof IconView) {
            final IconView iconView = (IconView) parent;
            if (iconView.isNameVisible()) {
                iconView.setTitle(text);
            }
        }
    }

    /**
     * Does nothing when no view is registered; otherwise setMemPercent clamps the value and
     * refreshes every view's text.
     */
    public static void updateMemPercent(float percent) {
        if (sharedManager != null) {
            sharedManager.setMemPercent(percent);
        }
    }
}
