/*
 * Draws one launcher icon's GL drawable at a size taken from a shared icon-size preference, and
 * plays a press animation or a folder effect over it. The static iconSize is read when the class
 * loads; the XML constructor also uses it to set the grid sizes of folder and app lists. Each
 * onDraw checks whether iconSize has changed, then re-bounds the drawable and requests a new
 * layout. It draws the folder effect if one is set, otherwise the active icon animation, otherwise
 * the plain drawable. A touch down hands the parent IconView to TouchAnimationManager and starts
 * the animation through handleEvent(0).
 */
package com.melviria.launcherstyleoppof5theme.common.views.icon;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.apphide.AllAppsContentView;
import com.melviria.launcherstyleoppof5theme.apphide.HideAppsContentView;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.gl.model.ModelInfo;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconAnimation;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.ScaleIconAnimation;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.TouchAnimationManager;
import com.melviria.launcherstyleoppof5theme.common.model.FolderEffect;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.folder.FolderAppContentView;
import com.melviria.launcherstyleoppof5theme.folder.FolderContentView;

public class GLModel3DView extends GLView {

    /**
     * When true, bounds and measured size use defaultIconSize and ignore the preference entirely.
     */
    private boolean largeIcon = false;

    /**
     * Public, mutable and shared by every instance; onDraw compares against it each frame, so a
     * new value resizes every non-large icon on its next draw.
     */
    public static int iconSize = Preferences.getInstance(LauncherApplication.getInstance())
            .getInt("key_icon_size", LauncherApplication
                    .getInstance().getResources().getDimensionPixelSize(R.dimen.app_icon_size));

    public static int defaultIconSize = LauncherApplication
            .getInstance().getResources().getDimensionPixelSize(R.dimen.app_icon_size);

    /**
     * 1 means not yet sized, and updateIconGrid acts only while it holds; after that it is the
     * size last applied to bounds and measurement.
     */
    protected int currentSize = 1;

    protected IconAnimation iconAnimation;

    protected GLDrawable drawable;

    /**
     * When non-null, this replaces both the animated and the plain icon drawing.
     */
    protected FolderEffect folderEffect;

    protected ModelInfo modelInfo;

    /** A static icon (in pickers and lists) plays no press animation. */
    private boolean staticMode;

    public GLModel3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor sets the grids; the context-only one leaves currentSize at 1 until
        // onDraw syncs it.
        updateIconGrid();
    }

    public GLModel3DView(Context context) {
        super(context, null);
    }

    public void setLargeIcon(boolean large) {
        largeIcon = large;
    }

    private void updateIconGrid() {
        if (!largeIcon && currentSize == 1) {
            currentSize = iconSize;
            // Noticeably enlarged icons get a smaller grid in folders and app lists.
            float ratio = (float) (iconSize) / defaultIconSize;
            if (ratio > 1.15f) {
                FolderContentView.columns = 3;
                FolderContentView.maxRows = 4;

                AllAppsContentView.columns = 3;
                AllAppsContentView.maxRows = 4;

                HideAppsContentView.columns = 3;
                HideAppsContentView.maxRows = 4;

                FolderAppContentView.rows = 3;
                FolderAppContentView.columns = 4;
            } else {
                FolderContentView.columns = 4;
                FolderContentView.maxRows = 5;

                AllAppsContentView.columns = 4;
                AllAppsContentView.maxRows = 5;

                HideAppsContentView.columns = 4;
                HideAppsContentView.maxRows = 5;

                FolderAppContentView.rows = 4;
                FolderAppContentView.columns = 5;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down while no other icon is active starts a press; the parent must be an
                // IconView or the cast throws.
                if (!TouchAnimationManager.getInstance().isIconActive() &&
                        TouchAnimationManager.isAnimatableView((IconView) getGLParent())) {
                    handleEvent(0);
                    TouchAnimationManager.getInstance().setIconView((IconView) getGLParent());
                    TouchAnimationManager.getInstance().setConsumed(true);
                }
                break;
            default:
                break;
        }
        // The event still goes to super, so starting the press animation does not consume the
        // touch.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Subclass hook, run from onDraw after a size change and before currentSize takes the new
     * value.
     */
    protected void onIconResized() {
    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        // A size change is detected at draw time; requestLayout makes onMeasure pick up the new
        // currentSize.
        if (!largeIcon && currentSize != iconSize) {
            if (drawable != null) {
                drawable.setBounds(mPaddingLeft, mPaddingTop,
                        iconSize - mPaddingRight, iconSize - mPaddingBottom);
            }
            onIconResized();
            currentSize = iconSize;
            requestLayout();
        }

        if (folderEffect != null) {
            folderEffect.draw(canvas);
        } else {
            // The save count and alpha are restored afterwards so canvas changes made by the
            // animation do not leak into later drawing.
            final int offset = canvas.save();
            final int alpha = canvas.getAlpha();

            // False when there is no drawable, no active animation, or the animation's own draw
            // returns false; the plain icon is drawn in each case.
            if (!drawAnimation(canvas)) {
                drawIcon(canvas);
            }

            canvas.setAlpha(alpha);
            canvas.restoreToCount(offset);
        }
    }

    public void drawIcon(GLCanvas canvas) {
        GLDrawable drawable = getDrawable();

        if (drawable != null) {
            if (largeIcon) {
                drawable.draw(canvas);
            } else {
                canvas.save();
                // Keep the drawable centred within the measured size.
                int offset = (iconSize - currentSize) / 2;
                canvas.translate(-offset, -offset);
                drawable.draw(canvas);
                canvas.translate(offset, offset);
                canvas.restore();
            }
        }
    }

    public String getLabel() {
        return null;
    }

    private final boolean drawAnimation(GLCanvas canvas) {
        boolean isAnimating = false;

        if (getDrawable() != null && iconAnimation != null && iconAnimation.isActive()) {
            isAnimating = iconAnimation.draw(canvas);
        }

        return isAnimating;
    }

    public void setDrawable(GLDrawable drawable) {
        this.drawable = drawable;

        if (drawable != null) {
            // Padding insets the bounds on each side; large icons size to defaultIconSize, others
            // to the current shared iconSize.
            if (largeIcon) {
                this.drawable.setBounds(mPaddingLeft, mPaddingTop,
                        defaultIconSize - mPaddingRight, defaultIconSize - mPaddingBottom);
            } else {
                this.drawable.setBounds(mPaddingLeft, mPaddingTop,
                        iconSize - mPaddingRight, iconSize - mPaddingBottom);
            }
            invalidate();
        }
    }

    public GLDrawable getDrawable() {
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets the parent's measure spec cap or override the wanted size.
        if (largeIcon) {
            setMeasuredDimension(resolveSize(defaultIconSize, widthMeasureSpec),
                    resolveSize(defaultIconSize, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(currentSize, widthMeasureSpec),
                    resolveSize(currentSize, heightMeasureSpec));
        }
    }

    @Override
    public void cleanup() {
        // Releases the animation, the GL drawable and the folder effect in turn, then lets the
        // superclass finish.
        if (iconAnimation != null) {
            iconAnimation.reset();
            iconAnimation = null;
        }
        if (drawable != null) {
            drawable.clear();
            drawable = null;
        }
        if (folderEffect != null) {
            folderEffect.release();
            folderEffect = null;
        }
        super.cleanup();
    }

    public Rect getDrawableBounds() {
        // A copy is returned, so callers such as IconView.getIconBounds can offset it without
        // moving the drawable.
        return drawable != null ? new Rect(drawable.getBounds()) : null;
    }

    public void setStaticMode(boolean staticMode) {
        this.staticMode = staticMode;
    }

    public ModelInfo getModelInfo() {
        return modelInfo;
    }

    public void setModelInfo(ModelInfo modelInfo) {
        this.modelInfo = modelInfo;
    }

    /** Called when the icon comes into view; a plain icon does nothing. */
    public void onShow() {
    }

    /** The percentage an icon shows as its label, or null for none. */
    public String getPercentText() {
        return null;
    }

    public boolean handleEvent(int what) {
        boolean result = false;
        // Static icons refuse every event before any animation is created.
        if (staticMode) {
            return false;
        }

        CountProvider provider = ModuleRegistry
                .getInstance().getModule(14);

        // No icon animation while that module is shown.
        if (provider != null && ((GLView) provider).getVisibility() == View.VISIBLE) {
            result = false;
        } else {
            if (iconAnimation == null) {
                // Created lazily through the overridable factory; a subclass returning null gets
                // no press animation.
                iconAnimation = createIconAnimation();
            }

            if (iconAnimation != null) {
                result = iconAnimation.handleEvent(what);
            }
        }

        return result;
    }

    public boolean isAnimating() {
        return iconAnimation != null ? iconAnimation.isActive() : false;
    }

    public void setFolderEffect(FolderEffect effect) {
        // The old effect is released before it is replaced, so passing null simply releases the
        // current one.
        if (folderEffect != null) {
            folderEffect.release();
        }
        folderEffect = effect;
    }

    public FolderEffect getFolderEffect() {
        return folderEffect;
    }

    public void startFolderEffect() {
        if (folderEffect != null) {
            folderEffect.start();
        }
    }

    /**
     * Overridable factory; the base view scales the icon on press.
     */
    public IconAnimation createIconAnimation() {
        return new ScaleIconAnimation(this);
    }
}
