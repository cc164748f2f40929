/*
 * Pairs a GLModel3DView (child 0) with a GLTextView label (child 1) and forwards icon, title,
 * bounds and touch-animation calls to them. dispatchDraw clips the children to the view's own
 * bounds unless a folder effect is active. It then draws a shared new-app tip bitmap over the
 * top-right corner when the red dot is on and the view is not a placeholder. onFinishInflate must
 * run before use, as most methods dereference model and nameView without a null check.
 */
package com.melviria.launcherstyleoppof5theme.common.views.icon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.TouchAnimationManager;

public class IconView extends GLLinearLayout {

    private GLModel3DView model;

    private GLTextView nameView;

    private boolean showNewTip;

    /** A stand-in for an item being dropped; it shows no new-app dot. */
    private boolean placeholder;

    /**
     * Shared by every IconView; built on first need and rebuilt only when its bitmap has been
     * recycled.
     */
    private static int tipOffset;
    private static int tipWidth;
    private static BitmapGLDrawable tipDrawable;

    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        canvas.save();
        if (model.getFolderEffect() == null) {
            // With a folder effect the children may draw past the view's edges, so no clip is set.
            canvas.clipRect(0.0F, 0.0F, getWidth(), getHeight());
        }
        super.dispatchDraw(canvas);
        canvas.restore();

        if (showNewTip && !placeholder) {
            canvas.save();
            if (tipDrawable == null || tipDrawable.isBitmapRecycled()) {
                BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
                        R.drawable.appdrawer_new_apps_tips_a);
                tipWidth = drawable.getIntrinsicWidth();
                // Half the height, so translating by -tipOffset centres the dot on the top edge; a
                // 20x20 tip on a 100-wide view lands at (80, -10).
                tipOffset = drawable.getIntrinsicHeight() / 2;
                tipDrawable = new BitmapGLDrawable(drawable);
            }
            canvas.translate(getWidth() - tipWidth, -tipOffset);
            tipDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        model = (GLModel3DView) getChildAt(0);
        nameView = (GLTextView) getChildAt(1);
        nameView.showTextShadow();
    }

    /** Shows the drawable, made a GL drawable if it is a plain one. */
    public void setIcon(Drawable drawable) {
        GLDrawable modelDrawable = model.getDrawable();

        if (null != modelDrawable) {
            // The outgoing GL drawable is cleared before the new one is set.
            modelDrawable.clear();
        }

        model.setDrawable(GLDrawable.getDrawable(drawable));
    }

    public void setTitle(String label) {
        // A label supplied by the model wins; the base model returns null, so the given label is
        // normally shown.
        String txt = model.getLabel();

        if (null == txt) {
            nameView.setText(label);
        } else {
            nameView.setText(txt);
        }
    }

    public GLDrawable getIcon() {
        return model.getDrawable();
    }

    public String getTitle() {
        return nameView.getText().toString();
    }

    public boolean isNameVisible() {
        return nameView.getVisibility() == View.VISIBLE;
    }

    public Rect getIconBounds() {
        Rect rect = model.getDrawableBounds();

        if (rect != null) {
            // Drawable bounds are in the model's coordinates; adding its left and top gives this
            // view's coordinates, e.g. bounds (0,0,100,100) with the model at (10,5) become
            // (10,5,110,105).
            rect.left += model.getLeft();
            rect.right += model.getLeft();
            rect.top += model.getTop();
            rect.bottom += model.getTop();
        }

        return rect;
    }

    @Override
    public void cleanup() {
        // The tag is dropped before the superclass cleanup.
        setTag(null);
        super.cleanup();
    }

    /** Back to the plain state: no new-app dot, label shown, no folder effect. */
    public void reset() {
        setRedDotVisible(false);
        setNameHidden(false);
        model.setFolderEffect(null);
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public boolean dispatchEvent(int event) {
        // Only views TouchAnimationManager accepts as animatable pass the event on to the model.
        if (TouchAnimationManager.isAnimatableView(this)
                && model != null) {
            return model.handleEvent(event);
        }
        return false;
    }

    public boolean isAnimating() {
        return model != null ? model.isAnimating() : false;
    }

    public void hideNameShadow() {
        nameView.hideTextShadow();
    }

    public void setNameHidden(boolean hidden) {
        if (hidden) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
        }
    }

    public static int[] getIconCenter(IconView view, int model3DWeight, int model3DHeight) {
        int centerX = 0;
        int centerY = 0;
        int[] center = new int[2];
        GLView nameTextView = view.findViewById(R.id.app_name);

        if (nameTextView.getVisibility() == View.VISIBLE) {
            // model3DWeight is used as the width; e.g. height 200, icon 100, text pad 10 and font
            // height 30 give textTop 140, iconTop 30 and centerY 80.
            centerX = model3DWeight / 2;
            Resources res = getApplicationContext().getResources();
            int iconWH = res.getDimensionPixelSize(R.dimen.app_icon_size);
            // Icon and label are centred together vertically.
            int textTop = res.getDimensionPixelSize(R.dimen.app_icon_text_pad) + iconWH + res
                    .getDimensionPixelSize(R.dimen.app_icon_font_height);
            int iconTop = (model3DHeight - textTop) / 2;
            centerY = iconWH / 2 + iconTop;
        } else {
            centerX = model3DWeight / 2;
            centerY = model3DHeight / 2;
        }

        center[0] = centerX;
        center[1] = centerY;

        return center;
    }

    public void setRedDotVisible(boolean visible) {
        showNewTip = visible;
        // Requests a redraw so dispatchDraw picks up the new flag.
        postInvalidate();
    }

    public boolean isRedDotVisible() {
        return showNewTip;
    }
}
