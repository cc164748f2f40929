/*
 * Shows one thumbnail for each child of a bound view group as a horizontally paged strip, and a
 * tap on a thumbnail switches the bound group to that screen. bindGroup builds a ScreenPreItemview
 * for each child and copies the group's screen count and current page into the scroller. onLayout
 * sizes the thumbnails from the scroller's screen size and the spacing. dispatchDraw paints the
 * current page and its two neighbours, plus one more page on a side where a gap would show. Page
 * changes go to a bound Workspace and to the ScreenChangeListener, and show and hide fade the
 * whole strip with 350 ms alpha animations.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.Animation;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.views.ScrollerViewGroup;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;

/**
 * Description: 该类主要应用于显示屏幕选择view，里面是屏幕截图view
 */

public class ScreensContentView extends ScrollerViewGroup implements GLView.OnClickListener {

    /**
     * 屏幕的间距
     */
    private int spacing;

    private ScreenChangeListener listener;

    protected ScrollerViewGroup owner;

    public interface ScreenChangeListener {

        /**
         * 桌面数量或者位置发生改变的回调方法
         *
         * @param screensCount  总的屏幕数
         * @param currentScreen 当前屏幕
         */
        void onScreensUpdated(int screensCount, int currentScreen);
    }


    public ScreensContentView(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Sets a 500 ms duration on the scroller; scrollToScreen passes its own duration to
        // gotoScreen.
        scroller.setDuration(500);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int leftMargin = spacing;
        // Each thumbnail is the scroller's screen width minus spacing on both sides, and its
        // height keeps the screen's aspect ratio: a 300x600 screen with spacing 20 gives a
        // thumbnail 260 wide and 520 high.
        final int contentWidth = scroller.getScreenWidth() - leftMargin * 2;
        final int contentHeight = (int) ((float) (scroller.getScreenHeight() * contentWidth) / scroller.getScreenWidth());
        // The offsets centre the first thumbnail horizontally in the view and vertically in the
        // area below the top padding.
        int hoffset = (r - l - contentWidth) / 2;

        int voffset = (b - t - getPaddingTop() - contentHeight) / 2 + getPaddingTop();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final GLView view = getChildAt(i);
            // Thumbnails sit one pitch apart, where the pitch is contentWidth plus twice the
            // spacing; with the numbers above the pitch is 300, the same as the screen width the
            // scroller pages by.
            final int left = hoffset + i * (2 * leftMargin + contentWidth);
            view.layout(left, voffset, left + contentWidth, voffset + contentHeight);
        }
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // Only the current page and its direct neighbours are drawn by default; drawScreenAt skips
        // an index whose child is null.
        final int centerScreen = scroller.getCurrentScreen();
        final int beforeScreen = centerScreen - 1;
        final int afterScreen = centerScreen + 1;
        GLView beforeView = drawScreenAt(beforeScreen, canvas);
        drawScreenAt(centerScreen, canvas);
        GLView afterView = drawScreenAt(afterScreen, canvas);
        if (beforeView != null) {
            // If the left neighbour still starts to the right of the visible left edge after
            // scrolling, a gap would show, so the page two before is drawn as well; the right side
            // mirrors this.
            if (beforeView.getLeft() - getScrollX() > 0) {
                drawScreenAt(beforeScreen - 1, canvas);
            }
        }
        if (afterView != null) {
            if (afterView.getRight() - getScrollX() < getWidth()) {
                drawScreenAt(afterScreen + 1, canvas);
            }
        }

        scroller.invalidateScroll();
    }

    private GLView drawScreenAt(int screen, GLCanvas canvas) {
        GLView screenView = getChildAt(screen);
        if (screenView != null) {

            drawChild(canvas, screenView, getDrawingTime());
        }
        return screenView;
    }


    /**
     * Pages are drawn in dispatchDraw, so these scroller hooks draw nothing.
     */
    @Override
    public void drawScreen(GLCanvas canvas, int screen) {

    }

    @Override
    public void drawScreen(GLCanvas canvas, int screen, int index) {
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Page width comes from the view height and the full display aspect ratio, with the
        // navigation bar added when it is visible. E.g. a 1080x1920 display with a 120 px bar and
        // h = 1000 gives 1000 / (2040 / 1080) ≈ 529.
        int height = ScreenUtils.getDisplayHeight(getContext());

        if (ScreenUtils.isNavigationBarVisible(mContext)) {
            height += ScreenUtils.getNavigationBarHeight(mContext);
        }

        int contentWidth = (int) (h / ((float) height / ScreenUtils.getDisplayWidth(getContext())));

        scroller.setScreenSize(contentWidth, h);
    }

    /**
     * 设置屏幕大小
     */
    public void setScreenSize(int width, int height) {
        scroller.setScreenSize(width, height);
    }

    /**
     * 设置每个屏幕间的间隔
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }


    /**
     * 绑定视图，根据被绑定的view的内容生成屏幕预览图
     */
    public void bindGroup(GLViewGroup viewGroup) {
        // Previews of an earlier binding are dropped, so each screen shows once.
        removeAllViews();
        // owner is replaced only when the new group is a ScrollerViewGroup; a null group or a
        // group of another type keeps the previous owner.
        if (viewGroup != null && viewGroup instanceof ScrollerViewGroup) {
            owner = (ScrollerViewGroup) viewGroup;
        }
        if (viewGroup != null) {
            final int screenCount = viewGroup.getChildCount();
            for (int i = 0; i < screenCount; i++) {
                GLView childView = viewGroup.getChildAt(i);
                // Thumbnails are added in the group's child order, so a thumbnail's index here
                // equals its screen index in the bound group, which onClick relies on.
                ScreenPreItemview itemview = new ScreenPreItemview(getContext(), null);
                itemview.setOnClickListener(this);
                itemview.setPreviewView(childView);
                addView(itemview);
            }
            scroller.setScreenCount(screenCount);
            // The strip opens on the group's current screen, or on screen 0 for a group that does
            // not page.
            scroller.setCurrentScreen(viewGroup instanceof ScrollerViewGroup
                    ? ((ScrollerViewGroup) viewGroup).getCurrentScreen() : 0);
            if (listener != null) {
                listener.onScreensUpdated(screenCount, this.getCurrentScreen());
            }
        }
    }

    @Override
    public void onScreenChanged(int currScreen, int prevScreen) {//监听，相应屏幕滑动事件
        // Scrolling the strip also moves a bound Workspace, and the listener gets the thumbnail
        // count as the screen total.
        if (owner != null && owner instanceof Workspace) {
            ((Workspace) owner).setCurrentScreen(currScreen);
        }
        if (listener != null) {
            listener.onScreensUpdated(this.getChildCount(), currScreen);
        }

        super.onScreenChanged(currScreen, prevScreen);
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    public void setScreenChangeListener(ScreenChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 滚动到指点屏幕
     *
     * @param screen   指定屏幕在View群中的位置
     * @param duration 滚动持续时间
     */

    public void scrollToScreen(final int screen, final int duration) {
        scroller.gotoScreen(screen, duration, false);
    }

    @Override
    public void onClick(final GLView view) {
        // Taps are ignored while the scroller is still moving.
        if (scroller.isFinished()) {
            final Runnable exitRunnable = new Runnable() {

                @Override
                public void run() {
                    if (owner != null) {
                        // indexOfChild maps the tapped thumbnail back to the matching screen of
                        // the bound group.
                        owner.setCurrentScreen(ScreensContentView.this.indexOfChild(view));
                    }

                    // Sends a fixed message through MessageDispatcher after the owner has switched
                    // screens.
                    MessageDispatcher.getInstance().sendMessage(-1, 8, 1, null);


                    // Hides any soft keyboard shown for this view's window.
                    InputMethodManager manager = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            };

            // Tapping a side thumbnail first scrolls it to the centre over 150 ms, and the exit
            // step runs at 149 ms, just before the scroll ends; tapping the centred thumbnail runs
            // the exit step at once.
            if (view != getCurrentView()) {
                this.scrollToScreen(this.indexOfChild(view), 150);
                this.postDelayed(exitRunnable, 149);
            } else {
                exitRunnable.run();
            }
        }
    }


    /**
     * Fades the previews in.
     */
    public void show() {
        // The view is made visible before the fade from 0 to 1 starts, so the animation can be
        // seen.
        setVisibility(VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(350);
        startAnimation(animation);
    }

    /**
     * Fades the previews out; they stay hidden until show.
     */
    public void hide() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(350);
        // setFillAfter holds the faded-out state after the animation, and the end callback sets
        // INVISIBLE; show reverses both.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        startAnimation(animation);
    }

    /**
     * 获取当前预览视图
     */
    public GLView getCurrentView() {
        // Thumbnail at the scroller's current page, as returned by getChildAt for that index.
        return getChildAt(getCurrentScreen());
    }
}
