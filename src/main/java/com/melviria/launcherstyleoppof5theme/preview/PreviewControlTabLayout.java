/*
 * Draws the control tab shown under the preview grid. Its two tip views, the swipe-up tips and the
 * scan-theme tips, overlap and are cross-faded by alpha. Preview must call updateTipsLayout after
 * inflating, because onLayout places the two children only from the left, top, width and height
 * stored in their ControlTabLayoutParams, not by LinearLayout rules. showScanTips and
 * showSwipeUpTips run 800 ms value animations that trade alpha between the tips and hide the faded
 * one at the end, while isAnimating rejects overlapping calls and swallows touches. The other
 * methods run view animations for leaving the preview and for swapping the theme title and tips
 * tab inside the scan tips.
 */
package com.melviria.launcherstyleoppof5theme.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.Animation;
import com.go.gl.animation.AnimationSet;
import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLButton;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.model.XPackageInfo;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;

public class PreviewControlTabLayout extends GLLinearLayout {
    private SwipUpTipsView swipeUpTips;
    private ScanThemeTipsView scanThemeTips;

    /**
     * True while a tip cross-fade runs; set by the two show methods, cleared only when an
     * uncancelled animation ends, and read by dispatchTouchEvent.
     */
    private boolean isAnimating;

    /**
     * Public reference to the button inside the scan tips, looked up once in the constructor.
     */
    public GLButton manageButton;
    
    public PreviewControlTabLayout(final Context context, final AttributeSet set) {
        super(context, set);
        this.setHasPixelOverlayed(false);
        GLLayoutInflater from = GLLayoutInflater.from(this.getContext());
        this.swipeUpTips = (SwipUpTipsView)from.inflate(R.layout.preview_swip_up_tips_view, null);
        this.addView(this.swipeUpTips, new ControlTabLayoutParams());
        this.scanThemeTips = (ScanThemeTipsView)from.inflate(R.layout.preview_scan_theme_tips_view, null);
        // The scan tips start invisible, so a new tab shows only the swipe-up tips; both get
        // placeholder params that updateTipsLayout fills in later.
        this.scanThemeTips.setVisibility(View.INVISIBLE);
        this.addView(this.scanThemeTips, new ControlTabLayoutParams());

        this.manageButton = (GLButton)this.scanThemeTips.findViewById(R.id.manage_button);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When a navigation bar is on screen, the bottom padding becomes its height;
        // setSwipeUpBounds reads that padding to enlarge the swipe-up tips.
        if(ScreenUtils.isNavigationBarVisible(this.mContext)){
            setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), ScreenUtils.getNavigationBarHeight(this.mContext));
        }
    }

    /**
     * n is the width and n2 the content height; each child's params are changed and set again so
     * the new bounds apply at the next layout.
     */
    public void updateTipsLayout(final int n, final int n2) {
        final ControlTabLayoutParams controlTabLayoutParams = (ControlTabLayoutParams)this.swipeUpTips.getLayoutParams();
        controlTabLayoutParams.setSwipeUpBounds(n, n2, this.getPaddingTop(), this.getPaddingBottom());
        this.swipeUpTips.setLayoutParams(controlTabLayoutParams);

        final ControlTabLayoutParams controlTabLayoutParams2 = (ControlTabLayoutParams)this.scanThemeTips.getLayoutParams();
        controlTabLayoutParams2.setScanBounds(n, n2, this.getPaddingTop(), this.getPaddingBottom());
        this.scanThemeTips.setLayoutParams(controlTabLayoutParams2);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are swallowed while a cross-fade runs.
        return this.isAnimating? true: super.dispatchTouchEvent(ev);
    }

    /**
     * Ignores the bounds passed in and does not call super, so LinearLayout ordering has no
     * effect; only these two children are positioned.
     */
    @Override
    protected void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4) {
        final ControlTabLayoutParams controlTabLayoutParams = (ControlTabLayoutParams)this.swipeUpTips.getLayoutParams();
        this.swipeUpTips.layout(controlTabLayoutParams.left, controlTabLayoutParams.top, controlTabLayoutParams.left + controlTabLayoutParams.width, controlTabLayoutParams.top + controlTabLayoutParams.height);
        final ControlTabLayoutParams controlTabLayoutParams2 = (ControlTabLayoutParams)this.scanThemeTips.getLayoutParams();
        this.scanThemeTips.layout(controlTabLayoutParams2.left, controlTabLayoutParams2.top, controlTabLayoutParams2.left + controlTabLayoutParams2.width, controlTabLayoutParams2.top + controlTabLayoutParams2.height);
    }

    public void showScanTips() {
        if(this.isAnimating) {
            return;
        }
        this.isAnimating = true;
        this.scanThemeTips.setVisibility(View.VISIBLE);
        // The animated value v goes from 0 to 1 over 800 ms and the swipe-up alpha is 255 - 255v:
        // at v = 0.4 the swipe-up tips get 153 and the scan tips 102, so the two alphas add up to
        // 255.
        final ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setInterpolator(InterpolatorFactory.getInterpolator(8, 0, new float[] { 0.85f, 0.05f }));
        valueAnimator.setFloatValues(new float[] { 0.0f, 1.0f });
        valueAnimator.setDuration(800L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final int n = (int)((Float)valueAnimator.getAnimatedValue() * -255.0f + 255.0f);
                PreviewControlTabLayout.this.swipeUpTips.setTipsAlpha(n);
                PreviewControlTabLayout.this.swipeUpTips.getBackground().setAlpha(n);
                PreviewControlTabLayout.this.scanThemeTips.setTipsAlpha(255 - n);
                PreviewControlTabLayout.this.scanThemeTips.getBackground().setAlpha(255 - n);
                // A new layout is requested each frame, whereas showSwipeUpTips only invalidates.
                PreviewControlTabLayout.this.requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            // The flag belongs to this listener, so an end that follows a cancel leaves the
            // swipe-up tips visible and isAnimating set.
            boolean cancelled = false;
            
            @Override
            public void onAnimationCancel(final Animator animator) {
                this.cancelled = true;
            }
            
            @Override
            public void onAnimationEnd(final Animator animator) {
                if(!this.cancelled) {
                    // Preview.collapsePreview checks this visibility; it can run again only once
                    // the swipe-up tips are hidden here.
                    PreviewControlTabLayout.this.swipeUpTips.setVisibility(View.INVISIBLE);
                    PreviewControlTabLayout.this.isAnimating = false;
                }
            }
        });
        valueAnimator.start();
    }
    
    public void showSwipeUpTips() {
        if(this.isAnimating) {
            return;
        }
        this.isAnimating = true;
        this.swipeUpTips.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setInterpolator(InterpolatorFactory.getInterpolator(8, 0, new float[] { 0.85f, 0.05f }));
        valueAnimator.setFloatValues(new float[] { 0.0f, 1.0f });
        valueAnimator.setDuration(800L);
        final int top = ((ControlTabLayoutParams)this.swipeUpTips.getLayoutParams()).top;
        final int targetTop = (this.getHeight() - this.getPaddingTop()) * 12 / 13 + this.getPaddingTop();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final float floatValue = (Float)valueAnimator.getAnimatedValue();
                final int currentTop = (int)(top + (targetTop - top) * floatValue);
                // The mirror of showScanTips: the swipe-up alpha rises as v * 255, reaching 102 at
                // v = 0.4, while the scan tips take the other 153.
                final int n2 = (int)(floatValue * 255.0f + 0.0f);
                final ControlTabLayoutParams controlTabLayoutParams = (ControlTabLayoutParams)PreviewControlTabLayout.this.swipeUpTips.getLayoutParams();
                PreviewControlTabLayout.this.swipeUpTips.setTipsAlpha(n2);
                PreviewControlTabLayout.this.swipeUpTips.getBackground().setAlpha(n2);
                final ControlTabLayoutParams controlTabLayoutParams2 = (ControlTabLayoutParams)PreviewControlTabLayout.this.scanThemeTips.getLayoutParams();
                PreviewControlTabLayout.this.scanThemeTips.setTipsAlpha(255 - n2);
                PreviewControlTabLayout.this.scanThemeTips.getBackground().setAlpha(255 - n2);
                PreviewControlTabLayout.this.invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;
            
            @Override
            public void onAnimationCancel(final Animator animator) {
                this.cancelled = true;
            }
            
            @Override
            public void onAnimationEnd(final Animator animator) {
                if(!this.cancelled) {
                    // Only after a clean end are the scan tips hidden, which lets
                    // Preview.expandPreview run again.
                    PreviewControlTabLayout.this.scanThemeTips.setVisibility(View.INVISIBLE);
                    PreviewControlTabLayout.this.isAnimating = false;
                }
            }
        });
        valueAnimator.start();
    }

    public ScanThemeTipsView getScanThemeTips() {
        return this.scanThemeTips;
    }
    
    public SwipUpTipsView getSwipeUpTips() {
        return this.swipeUpTips;
    }
    
    public void fadeOutTips() {
        // Fades the whole tab, both tips included, to transparent over 300 ms; fill-after keeps it
        // transparent, and nothing here undoes that because Preview inflates a new tab on each
        // showPreview.
        final Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300L);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(InterpolatorFactory.getInterpolator(7, 0, new float[] { 0.999999f, 1.0E-7f }));
        this.setAnimation(alphaAnimation);
    }
    
    public void slideOutTips() {
        final ControlTabLayoutParams controlTabLayoutParams = (ControlTabLayoutParams)this.swipeUpTips.getLayoutParams();
        // Moves only the swipe-up tips by their own height along y over 500 ms, and fill-after
        // holds them there.
        final Animation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, controlTabLayoutParams.height);
        translateAnimation.setDuration(500L);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(InterpolatorFactory.getInterpolator(7, 0, new float[] { 0.999999f, 1.0E-7f }));
        this.swipeUpTips.setAnimation(translateAnimation);
    }

    public void showThemeTitle(String title) {
        // The title bar enters from half the scan tips' width and fades in while the tips tab
        // moves half a width the other way and fades out, each over 600 ms. Visibility is set
        // after the animations start, so each view keeps its end state once they finish.
        final GLView themeTitleBar = this.scanThemeTips.findViewById(R.id.theme_title_bar);
        themeTitleBar.setHasPixelOverlayed(false);
        final GLTextView themeTitleText = (GLTextView) this.scanThemeTips.findViewById(R.id.theme_title_text);
        final GLView tipsTab = this.scanThemeTips.findViewById(R.id.tips_tab);

        themeTitleText.setText(title);

        final TranslateAnimation translateAnimation = new TranslateAnimation(this.scanThemeTips.getWidth()/2, 0, 0, 0);
        translateAnimation.setDuration(600L);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(600L);
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(600L);

        final TranslateAnimation translateAnimation2 = new TranslateAnimation(0, -this.scanThemeTips.getWidth()/2, 0, 0);
        translateAnimation.setDuration(600L);
        final AlphaAnimation alphaAnimation2 = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(600L);
        final AnimationSet animationSet2 = new AnimationSet(false);
        animationSet2.addAnimation(translateAnimation2);
        animationSet2.addAnimation(alphaAnimation2);
        animationSet2.setDuration(600L);

        themeTitleBar.startAnimation(animationSet);
        tipsTab.startAnimation(animationSet2);
        themeTitleBar.setVisibility(View.VISIBLE);
        tipsTab.setVisibility(View.INVISIBLE);
    }

    public void hideThemeTitle() {
        // The reverse of showThemeTitle: the title bar moves half a width toward positive x and
        // fades out, while the tips tab returns from minus half a width and fades in.
        final GLView themeTitleBar = this.scanThemeTips.findViewById(R.id.theme_title_bar);
        themeTitleBar.setHasPixelOverlayed(false);
        final GLView tipsTab = this.scanThemeTips.findViewById(R.id.tips_tab);

        final TranslateAnimation translateAnimation = new TranslateAnimation(0, this.scanThemeTips.getWidth()/2, 0, 0);
        translateAnimation.setDuration(600L);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(600L);
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(600L);

        final TranslateAnimation translateAnimation2 = new TranslateAnimation(-this.scanThemeTips.getWidth()/2, 0, 0, 0);
        translateAnimation.setDuration(600L);
        final AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(600L);
        final AnimationSet animationSet2 = new AnimationSet(false);
        animationSet2.addAnimation(translateAnimation2);
        animationSet2.addAnimation(alphaAnimation2);
        animationSet2.setDuration(600L);

        themeTitleBar.startAnimation(animationSet);
        tipsTab.startAnimation(animationSet2);
        themeTitleBar.setVisibility(View.INVISIBLE);
        tipsTab.setVisibility(View.VISIBLE);
    }

    public void setThemeInfo(XPackageInfo themeInfo) {
        this.scanThemeTips.setShareInfoProvider(themeInfo);
    }

    /**
     * Layout params that add the absolute left and top read by onLayout. Width and height start as
     * -1, LinearLayout's match-parent value, until one of the setters runs.
     */
    public static class ControlTabLayoutParams extends LinearLayout.LayoutParams
    {
        public int left;
        public int top;
        
        public ControlTabLayoutParams() {
            super(-1, -1);
        }
        
        public void setSwipeUpBounds(final int width, final int screenHeight, final int paddingTop, final int paddingBottom) {
            this.width = width;
            // The swipe-up tips are 1.5 × paddingBottom taller and start that much higher than the
            // scan tips, so both end at the same bottom edge. With screenHeight 1760, paddingTop 0
            // and paddingBottom 96: height 135 + 96 + 48 = 279 and top 782 + 2 - 144 = 640, ending
            // at 919.
            this.height = screenHeight / 13 + paddingBottom + paddingBottom / 2;
            this.left = 0;
            this.top = screenHeight * 4 / 9 + paddingTop + 2 - paddingBottom - paddingBottom / 2;
        }
        
        public void setScanBounds(final int width, final int screenHeight, final int paddingTop, final int paddingBottom) {
            this.width = width;
            // The scan tips take a thirteenth of the height and start 2 pixels below 4/9 of it
            // plus the top padding, the same 4/9 share Preview gives the grid as its source
            // height. With the same numbers: top 784 and height 135, ending at 919.
            this.height = screenHeight / 13;
            this.left = 0;
            this.top = screenHeight * 4 / 9 + paddingTop + 2;
        }
    }
}
