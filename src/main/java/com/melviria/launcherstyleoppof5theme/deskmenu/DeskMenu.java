/*
 * Shows and hides a centred menu panel. handleMessage turns message 0 into show() and message 1
 * into hide(), and back, menu, home or a tap above or below the panel also call hide(). show()
 * pushes a top-cover entry unless a guide demo is showing, inflates a fresh DeskMenuLayout, hands
 * it the touch point and screen mode, and fades and scales it in over 250 ms. hide() pops any
 * entry show() pushed, unregisters key handling, and fades out over 100 ms before discarding the
 * panel. The shared animating flag keeps the two from overlapping.
 */
package com.melviria.launcherstyleoppof5theme.deskmenu;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.Animation;
import com.go.gl.animation.AnimationSet;
import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.guide.GLGuideDemoView;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;

public class DeskMenu extends GLFrameLayout implements ActionCallback, CountingHandler {
    /**
     * Set true when show() or hide() starts its animation and cleared only in that animation's end
     * listener; while set, both methods do nothing and dispatchTouchEvent consumes every touch.
     */
    private boolean animating = false;
    /**
     * True while a top-cover entry pushed by show() is waiting to be popped by hide().
     */
    private boolean topCoverPushed = false;
    /**
     * Panel added by show(), a new instance each time; hide()'s end listener calls cleanup() on
     * it, drops it and removes it from this view.
     */
    private DeskMenuLayout layout;

    public DeskMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHasPixelOverlayed(false);
        MessageDispatcher.getInstance().registerMessageReceiver(this);
    }

    // Touches are swallowed while the show/hide animation runs.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.animating) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking with 255 (ACTION_MASK) leaves only the action, and case 0 is ACTION_DOWN; every
        // event returns true, so touches never reach views behind the menu.
        switch (event.getAction() & 255) {
            case 0:
                int y = (int) event.getY();
                GLView child = getChildAt(0);
                // Only the panel's vertical span is tested: with the child at top 400 and bottom
                // 800, a down at y 300 or 900 hides the menu, while y 500 does nothing, whatever x
                // is.
                if ((child != null) && ((y < child.getTop()) || (y > child.getBottom()))) {
                    if (getVisibility() == GLView.VISIBLE) {
                        hide();
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public boolean handleMessage(int thisId, int msgId, Message msg) {
        Bundle bundle;
        boolean show;
        // msgId 0 shows the menu using arg1/arg2 as the touch point, the bundle's "source" string
        // (default "Unknown") as screen mode and a Boolean obj as withAnim (default true), and
        // ignores a null msg; msgId 1 hides it; false is returned in every case.
        switch (msgId) {
            case 0:
                if (msg != null) {
                    int x = msg.arg1;
                    int y = msg.arg2;
                    bundle = msg.getData();
                    String source = "Unknown";
                    if (bundle != null) {
                        source = bundle.getString("source", "Unknown");
                    }
                    if (msg.obj instanceof Boolean) {
                        show = ((Boolean) msg.obj).booleanValue();
                    } else {
                        show = true;
                    }
                    show(source, show, x, y);
                    break;
                }
                break;
            case 1:
                hide();
                break;
        }
        return false;
    }

    public void show(String screenMode, boolean withAnim, int touchX, int touchY) {
        if (getVisibility() != GLView.VISIBLE && !this.animating) {
            // With the guide demo showing, nothing is pushed and topCoverPushed stays false, so
            // hide() pops nothing.
            if (!GLGuideDemoView.isShowing) {
                GLTopCoverView.pushTop(3);
                this.topCoverPushed = true;
            }
            this.animating = true;
            // withAnim only decides whether this view registers as a key handler; the entry
            // animation below runs either way.
            if (withAnim && !GLGuideDemoView.isShowing) {
                KeyEventHandlerRegistry.getInstance().registerHandler(this);
            }
            setVisibility(GLView.VISIBLE);
            this.layout = (DeskMenuLayout) GLLayoutInflater.from(getContext())
                    .inflate(R.layout.desk_menu_layout, null);
            // Both setters run after inflation because the layout's entries are built in its
            // onFinishInflate, and setScreenMode changes their visibility.
            this.layout.setTouchPosition(touchX, touchY);
            this.layout.setScreenMode(screenMode);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and gravity 17 is CENTER (16 vertical
            // plus 1 horizontal), so the panel spans the width and sits vertically centred.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
            lp.gravity = 17;
            addView(this.layout, lp);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            // The pivot is this view's centre, e.g. (540, 960) on a 1080x1920 view, so the panel
            // grows from 80% to full size around the middle.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, getWidth() / 2,
                    getHeight() / 2);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);
            animationSet.setDuration(250L);
            animationSet.setInterpolator(InterpolatorFactory.getInterpolator(7, 0, new float[]{0.999999f, 1.0E-7f}));
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DeskMenu.this.animating = false;
                }
            });
            startAnimation(animationSet);
            Bundle bundle = new Bundle();
            bundle.putString("item_id", "event_x_show_edit_dialog");
        }
    }

    public void hide() {
        if (getVisibility() == GLView.VISIBLE && !this.animating) {
            AnimationSet animationSet;
            this.animating = true;
            // Pops only the entry show() pushed, 500 ms later, which is after the 100 ms exit
            // animation has finished.
            if (this.topCoverPushed) {
                this.topCoverPushed = false;
                GLTopCoverView.popTopDelayed(500L);
            }
            // Checked first because show() registers only when withAnim is true and no guide demo
            // is showing.
            if (KeyEventHandlerRegistry.getInstance().hasRegisteredHandler(this)) {
                KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
            }
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                    getWidth() / 2, getHeight() / 2);
            animationSet = new AnimationSet(false);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);
            animationSet.setDuration(100L);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Teardown waits for the exit animation so the panel stays drawn while it
                    // fades; clearing animating last is what lets show() run again.
                    if (DeskMenu.this.layout != null) {
                        DeskMenu.this.layout.cleanup();
                        DeskMenu.this.layout = null;
                        DeskMenu.this.removeAllViews();
                        // So show()'s visibility test (!= VISIBLE) passes next time.
                        DeskMenu.this.setVisibility(GLView.INVISIBLE);
                        DeskMenu.this.animating = false;
                    }
                }
            });
            startAnimation(animationSet);
        }
    }

    @Override
    public boolean isHandlerVisible() {
        return isVisible();
    }

    /**
     * Back, menu and home each call hide() and return true, so the key is consumed even when
     * hide() does nothing because an animation is running.
     */
    @Override
    public boolean onMenuPressed() {
        hide();
        return true;
    }

    @Override
    public boolean isHandlerActive() {
        return isVisible();
    }

    @Override
    public boolean onBackPressed() {
        hide();
        return true;
    }

    @Override
    public boolean isHandlerEnabled() {
        return isVisible();
    }

    @Override
    public boolean onHomePressed() {
        hide();
        return true;
    }
}
