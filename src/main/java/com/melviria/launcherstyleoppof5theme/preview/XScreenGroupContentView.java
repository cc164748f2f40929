/*
 * Shows a horizontally scrolling strip of screen-preview groups and lets the user open, delete or
 * add them. loadGroups waits 800 ms, loads the package list, decodes up to three preview bitmaps
 * per package, then inflates one item view per package on the UI thread and sets loaded. Each
 * child's place comes from GroupLayoutParams: onMeasure fills the params, onLayout positions the
 * children and gives the scroller its content width, and removal re-indexes the remaining items.
 * Clicking a group hands it to the shared XScreenContentView and slides this strip away, and
 * expand brings it back. The animating flag blocks touches and clicks while any of these
 * transitions runs.
 */
package com.melviria.launcherstyleoppof5theme.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.Animation;
import com.go.gl.animation.AnimationSet;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.view.GLViewParent;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.manager.XPackageLoader;
import com.melviria.launcherstyleoppof5theme.common.model.XPackageInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;
import com.melviria.launcherstyleoppof5theme.common.scroll.DragHost;
import com.melviria.launcherstyleoppof5theme.common.scroll.ScrollController;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.dialog.SimpleTextDialog;
import com.melviria.launcherstyleoppof5theme.preview.itemview.PreviewXScreenGroupitemView;
import com.melviria.launcherstyleoppof5theme.preview.itemview.PreviewXScreenitemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the host for its own ScrollController and as the remove listener for items inside a
 * group. The same instance is the click and long-click listener for every group item view it
 * inflates.
 */
public class XScreenGroupContentView extends GLViewGroup implements GLView.OnClickListener, GLView.OnLongClickListener, DragHost, PreviewXScreenitemView.ItemRemoveListener {
    /**
     * Horizontal scroller driven by the touch methods below, and sized in onLayout with the total
     * width of all items.
     */
    private ScrollController touchScroller;
    // 0: resting, 1: scrolling, 2: intercepting
    private int touchState;

    /**
     * Touch-down position, used to measure how far a move has travelled before it counts as a
     * drag.
     */
    private float downX;
    private float downY;

    /**
     * Absolute travel since touch-down, frozen once isDragging becomes true so later moves reuse
     * the first deltas.
     */
    private float deltaX;
    private float deltaY;

    private boolean isDragging;
    /**
     * Set only after the group views are added on the UI thread; scrollToPage and onLayout check
     * it to decide whether a page request must wait.
     */
    private boolean loaded = false;
    private boolean editMode = false;
    private PreviewScreenLayout screenLayout;

    /**
     * True while a remove, collapse or expand animation runs; dispatchTouchEvent swallows all
     * touches and onClick ignores clicks while it is set.
     */
    private boolean animating;
    /**
     * Group last opened by onClick; expand uses it to find the item view whose children must be
     * shown again.
     */
    private XPackageInfo selectedGroup;
    private XScreenContentView contentView;

    /**
     * Set by onLongClick so that the click that follows the same press is ignored by onClick.
     */
    private boolean skipNextClick;
    /**
     * Page request stored while groups are not yet loaded; only the latest request is kept, and it
     * runs from onLayout once loaded is true.
     */
    private Runnable pendingAction;
    private SimpleTextDialog deleteDialog = null;
    /**
     * Bitmaps successfully copied to native texture memory; cleanup releases each of them.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();


    /**
     * Tangent of about 60 degrees, roughly 1.73, so a move counts as horizontal while deltaY is at
     * most 1.73 times deltaX.
     */
    public static final float slopeLimit = (float) Math.tan(1.0471975645422518);
    private PreviewControlTabLayout tabLayout;

    /**
     * Sets the scroller to orientation 0 with a 100 ms scroll duration, and this view acts as the
     * scroller's host.
     */
    public XScreenGroupContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchScroller = new ScrollController(context, this);
        touchScroller.setOrientation(0);
        touchScroller.setScrollDuration(100);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A move shorter than this slop in both axes is still a tap, not a drag.
        final int slopThreshold = getTouchSlop();
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // The result starts as true and is cleared at the end whenever touchState is 0, so only a
        // recognised horizontal scroll takes events from the children.
        boolean intercept = true;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture resets all drag state and starts the scroller from this point, so
                // it already has the down event if the gesture later becomes a scroll.
                touchState = 0;
                downX = ev.getX();
                downY = ev.getY();
                deltaX = 0;
                deltaY = 0;
                isDragging = false;
                touchScroller.onTouchEvent(ev, action);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    deltaX = Math.abs(ev.getX() - downX);
                    deltaY = Math.abs(ev.getY() - downY);
                    // Example with slop 8: a move of dx 20, dy 30 becomes a drag; a move of dx 5,
                    // dy 6 does not, and the children keep the event.
                    isDragging = (deltaX > slopThreshold || deltaY > slopThreshold);
                }
                if (isDragging) {
                    if (touchState == 2) {
                        break;
                    } else {
                        // With dx 20 and dy 30, 30 <= 34.6 so the strip starts scrolling; with dx
                        // 10 and dy 30 the move is too steep, touchState stays 0 and the children
                        // get the events.
                        if (deltaY <= deltaX * slopeLimit) {
                            touchState = 1;
                            touchScroller.onTouchEvent(ev, action);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // $FALL-THROUGH$
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling ends any scroll so the next gesture starts from rest.
                touchState = 0;
                break;
            default:
                break;
        }
        // Returns true only while touchState is non-zero, which on a drag makes the parent take
        // over the rest of the gesture.
        if (touchState == 0) {
            intercept = false;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchScroller.onTouchEvent(ev, action);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchScroller.onTouchEvent(ev, action);
                // Resets the state after the scroller has seen the up or cancel, so it can finish
                // a fling first.
                touchState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with two or more pointers are not passed on, so a second finger does not
                // move the strip.
                if (ev.getPointerCount() < 2) touchScroller.onTouchEvent(ev, action);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        super.dispatchDraw(canvas);
        // Lets the scroller update after each frame of children is drawn.
        touchScroller.afterDispatchDraw();
    }

    @Override
    public void computeScroll() {
        // Scrolling position is advanced by the scroller, not by the base class.
        touchScroller.computeScroll();
    }

    @Override
    protected boolean drawChild(GLCanvas canvas, GLView child, long drawingTime) {
        // Skips drawing children that lie wholly to the left of the visible area or start past
        // this view's right edge; with scrollX 500, a child at left 300 and width 250 is drawn
        // because -200 > -250.
        final boolean visibleInXRange = child != null && child.getLeft() - getScrollX() > -child.getWidth() && child.getLeft() - getScrollX() < getRight();
        return visibleInXRange && super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the event, so children and this view's own handlers see nothing
        // during an animation.
        if (animating) return true;
        else return super.dispatchTouchEvent(ev);
    }

    public void loadGroups(final Runnable callback) {
        // The loading work starts only after an 800 ms delay, and the view creation below is
        // posted separately to the UI thread.
        TaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                XPackageLoader mMyXPkgLoader = new XPackageLoader(getContext());
                // The list holds one entry per package with its screens loaded; a null list still
                // leads to loaded = true and the callback, just with no children.
                final List<XPackageInfo> list = mMyXPkgLoader.loadXPackageInfoListWithScreens(true);
                if (list != null) {
                    XPackageInfo packageInfo;
                    for (int i = 0; i < list.size(); i++) {
                        packageInfo = list.get(i);
                        List<XScreenPreInfo> screens = packageInfo.getScreens();
                        if (screens != null) {
                            // Only the first three screens of each package get a preview drawable;
                            // packages with fewer screens get as many as they have.
                            for (int j = 0; j < 3; j++) {
                                if (j < screens.size()) {
                                    XScreenPreInfo xScreenPreInfo = screens.get(j);
                                    Bitmap bitmap = BitmapUtil.decodeSampledBitmapFile(xScreenPreInfo.getPreviewImagePath(), getItemHeight(), getItemWidth());
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                                    // When the copy to native memory succeeds, the bitmap is kept
                                    // for release in cleanup and its Java pixels are recycled.
                                    boolean saved = BitmapTexture.saveBitmapToNativeMemory(bitmap, false);
                                    if (saved) {
                                        bitmaps.add(bitmap);
                                        bitmap.recycle();
                                    }
                                    xScreenPreInfo.setPreviewDrawable(bitmapDrawable);
                                }
                            }
                        }
                    }
                }
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                final XPackageInfo group = list.get(i);
                                // Each package gets its own item view, whose index in the strip is
                                // its position in the loaded list.
                                final GLView itemView = GLLayoutInflater.from(getContext()).inflate(R.layout.preview_xscreen_group_item_view, null);
                                //delete button
                                final GLView deleteButton = itemView.findViewById(R.id.xscreen_group_delete_button);
                                deleteButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(GLView view) {
                                        // The delete button reuses the long-click path to show the
                                        // delete dialog, then clears skipNextClick, which
                                        // onLongClick just set, so the next real click on the item
                                        // is not swallowed.
                                        onLongClick(itemView);
                                        skipNextClick = false;
                                    }
                                });

                                itemView.setLayoutParams(new GroupLayoutParams(i));
                                PreviewXScreenGroupitemView itemGroup = (PreviewXScreenGroupitemView) itemView.findViewById(R.id.preview_xscreen_group);
                                itemGroup.setItemGroup(group);

                                // Package id 0 gets the pink title tag; id 1 is treated as the
                                // add-new-screen entry, with its title hidden and the new-screen
                                // marker shown.
                                if (group.getXPkgId() == 0) {
                                    itemView.findViewById(R.id.title_bg).setBackgroundResource(R.drawable.screen_preview_adding_xscreen_pink_tag);
                                }
                                if (group.getXPkgId() == 1) {
                                    itemView.findViewById(R.id.title_bg).setVisibility(View.INVISIBLE);
                                    itemView.findViewById(R.id.new_xscreen).setVisibility(View.VISIBLE);
                                }
                                GLTextView text = (GLTextView) itemView.findViewById(R.id.theme_title);
                                String title = group.getTitle();
                                text.setText(title);
                                itemView.setOnClickListener(XScreenGroupContentView.this);
                                itemView.setOnLongClickListener(XScreenGroupContentView.this);
                                addView(itemView);
                            }
                        }
                        loaded = true;
                        // Called directly instead of waiting for a layout pass, so children get
                        // their places and any pending page request runs before the callback.
                        onLayout(true, getLeft(), getTop(), getRight(), getBottom());
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        }, 800);
    }

    public void onPageScrolled(int currentPage, int nextPage) {

    }

    /**
     * Applies the page change now if groups are loaded; otherwise defers it to the next onLayout
     * after loading.
     */
    public void scrollToPage(final int currentPage, final int nextPage) {
        if (loaded) {
            onPageScrolled(currentPage, nextPage);
        } else {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    onPageScrolled(currentPage, nextPage);
                }
            };
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int childCount = getChildCount();
        int x = 0;
        for (int i = 0; i < childCount; i++) {
            GLView child = getChildAt(i);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams instanceof GroupLayoutParams) {
                GroupLayoutParams p = (GroupLayoutParams) layoutParams;
                child.layout(p.left, p.top, p.left + p.width, p.top + p.height);
                // After the loop x is the right edge of the last placed child plus half the gap;
                // with display 1080x1920 and height 700, three items give 799 + 337 + 25 = 1161.
                x = p.left + p.width + p.top / 2;
            }
        }
        // The deferred page request runs once, after the children have their final places.
        if (loaded && pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
        // The scroller learns the visible size and the total content width, which limits how far
        // the strip scrolls.
        touchScroller.setSize(right - left, bottom - top, x, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered by the parent, whatever the spec mode.
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);
        final int count = getChildCount();
        GLView child;

        setMeasuredDimension(width, height);
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                if (layoutParams instanceof GroupLayoutParams) {
                    GroupLayoutParams lp = (GroupLayoutParams) layoutParams;
                    // Fits every visible child to the current size, so its params hold up-to-date
                    // left, top, width and height before it is measured.
                    lp.fitToScreen(width, height);
                    measureChild(child, lp.width, lp.height);
                }

            }
        }
    }

    @Override
    public void measureChild(GLView child, int width, int height) {
        // Forces each child to exactly the computed size.
        child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    public void setScreenLayout(PreviewScreenLayout layout) {
        screenLayout = layout;
    }

    /**
     * A third of the display height (0.444... times 0.75); a 1920-pixel display gives 640.
     */
    public int getItemWidth() {
        final float w = ScreenUtils.getDisplayHeight(getContext()) * 0.44444445f * 0.75f;
        return (int) w;
    }

    public int getItemHeight() {
        int height = ScreenUtils.getDisplayHeight(getContext());
        float width = ScreenUtils.getDisplayWidth(getContext());
        // The same third of the height divided by the display's height-to-width ratio; for
        // 1080x1920 that is 640 / 1.777, so 360.
        return (int) ((int) (height * 0.44444445f * 0.75f) / (height / width));
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY) {

    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
    }

    /**
     * Shifts every later item one slot left, animating the three nearest ones, then shrinks and
     * fades the removed view before detaching it.
     */
    private void removeGroupView(final GLView view) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final GLView child = getChildAt(i);
            final GroupLayoutParams lp = (GroupLayoutParams) child.getLayoutParams();
            final GroupLayoutParams targetParams = (GroupLayoutParams) view.getLayoutParams();
            // Each item after the removed one takes the index one lower, and its new left is
            // recomputed from that index.
            if (lp.index > targetParams.index) {
                lp.index--;
                final int oldLeft = lp.left;
                lp.fitToScreen(getMeasuredWidth(), getMeasuredHeight());
                final int newLeft = lp.left;
                // Only items whose new index is within three slots of the removed one slide over
                // 500 ms; items further right jump on the next layout.
                if (lp.index < targetParams.index + 3 && lp.index >= targetParams.index) {
                    ValueAnimator animator = new ValueAnimator();
                    animator.setFloatValues(0, 1);
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float t = (Float) animation.getAnimatedValue();
                            lp.left = (int) (oldLeft + t * (newLeft - oldLeft));
                            child.layout(lp.left, lp.top, lp.left + lp.width, lp.top + lp.height);
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The layout after the slide makes the final places match the updated
                            // params.
                            requestLayout();
                        }
                    });
                    animator.start();
                }
            }
        }

        AnimationSet animationSet = new AnimationSet(true);
        // Shrinks the removed view to nothing around its own centre while fading it out.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, view.getWidth() / 2, view.getHeight() / 2);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        // Fill-after keeps the view hidden between the end of the animation and its removal.
        animationSet.setFillAfter(true);
        animationSet.setDuration(500);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the animations on all children before removing the view, then
                        // lays out the rest at once and lets touches through again.
                        for (int i = 0; i < getChildCount(); i++) {
                            getChildAt(i).clearAnimation();
                        }
                        removeView(view);
                        onLayout(true, 0, 0, getWidth(), getHeight());
                        animating = false;
                    }
                });
            }
        });
        view.startAnimation(animationSet);
        // Blocks touches and clicks until the removal animation has ended.
        animating = true;
    }

    @Override
    public void onClick(GLView v) {
        // Consumes the click that follows a long press without acting on it.
        if (skipNextClick) {
            skipNextClick = false;
            return;
        }
        if (animating) return;
        final PreviewXScreenGroupitemView groupitemView = (PreviewXScreenGroupitemView) v.findViewById(R.id.preview_xscreen_group);
        final XPackageInfo group = groupitemView.getItemGroup();
        if (group == null) return;
        // The add-new-screen entry passes its centre and size to the screen layout; the centre is
        // shifted by this view's own left and current scroll so it is in the parent's coordinates.
        if (group.getXPkgId() == 1) {
            final XScreenPreInfo xScreenPreInfo = groupitemView.getItem();
            int itemCenterX = v.getLeft() + v.getWidth() / 2 + getLeft() - getScrollX();
            int itemCenterY = v.getTop() + v.getHeight() / 2 + getTop();
            int width = v.getWidth();
            int height = v.getHeight();
            screenLayout.addXScreen(itemCenterX, itemCenterY, width, height, xScreenPreInfo);
        } else if (!editMode) {
            animating = true;
            selectedGroup = group;
            // Fills the content view with the group's screens before the strip collapses, and
            // shows the group title in the tab bar.
            contentView.bindItems(group, editMode);
            if (tabLayout != null) {
                tabLayout.setThemeInfo(group);
                tabLayout.showThemeTitle(selectedGroup.getTitle());
            }
            final Runnable onComplete = new Runnable() {
                @Override
                public void run() {
                    // Once the content view is ready, the clicked item's own children are hidden
                    // and the strip slides down by its full height over 600 ms, then becomes
                    // invisible.
                    groupitemView.setChildrenVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    if (layoutParams instanceof PreviewXScreenLayout.ContentLayoutParams) {
                        final PreviewXScreenLayout.ContentLayoutParams params = (PreviewXScreenLayout.ContentLayoutParams) layoutParams;
                        ValueAnimator animator = new ValueAnimator();
                        animator.setFloatValues(0, 1);
                        animator.setDuration(600);
                        final int start = params.originY;
                        final int end = start + getHeight();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float t = (Float) animation.getAnimatedValue();
                                // Moves the whole strip by changing its origin in the parent's
                                // layout params and laying it out again on each frame.
                                params.originY = (int) (start + t * (end - start));
                                layout(params.originX, params.originY, params.originX + params.width, params.originY + params.height);
                            }
                        });
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                setVisibility(View.INVISIBLE);
                                animating = false;
                            }
                        });
                        animator.start();
                    } else {
                        setVisibility(View.INVISIBLE);
                    }
                }
            };
            // The content view gets the clicked item and the current scroll, and runs onComplete
            // when its own preparation ends.
            contentView.prepareGroupExpand(v, getScrollX(), onComplete);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses a group click: slides the strip back from its current originY to pivotY and lets
     * the content view move its items back.
     */
    public void expand() {
        if (animating) return;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof PreviewXScreenLayout.ContentLayoutParams) {
            if (tabLayout != null) {
                tabLayout.hideThemeTitle();
            }
            setVisibility(View.VISIBLE);
            animating = true;
            final PreviewXScreenLayout.ContentLayoutParams params = (PreviewXScreenLayout.ContentLayoutParams) layoutParams;
            ValueAnimator animator = new ValueAnimator();
            animator.setFloatValues(0, 1);
            animator.setDuration(600);
            // The strip starts sliding 300 ms after the content view starts its animation.
            animator.setStartDelay(300);
            final int top = params.originY;
            final int bottom = params.pivotY;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (Float) animation.getAnimatedValue();
                    params.originY = (int) (top + t * (bottom - top));
                    layout(params.originX, params.originY, params.originX + params.width, params.originY + params.height);
                }
            });
            animator.start();
            final Runnable animationEnd = new Runnable() {
                @Override
                public void run() {
                    // Restores the children of the selected group's item, which were hidden when
                    // it was opened.
                    GLView groupView = findGroupView(selectedGroup);
                    if (groupView != null) {
                        PreviewXScreenGroupitemView itemGroup = (PreviewXScreenGroupitemView) groupView.findViewById(R.id.preview_xscreen_group);
                        itemGroup.setChildrenVisibility(View.VISIBLE);
                    }
                    // The content view's end callback, not this strip's animator, is what clears
                    // animating.
                    animating = false;
                }
            };
            // Has no effect unless the strip is placed by
            // PreviewXScreenLayout.ContentLayoutParams.
            contentView.animateItemsIntoPlace(animationEnd, params);
        }
    }

    /**
     * Compares groups by identity and returns the last matching child, or null if none matches.
     */
    private GLView findGroupView(XPackageInfo group) {
        GLView groupView = null;
        PreviewXScreenGroupitemView itemGroup;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            GLView child = getChildAt(i);
            itemGroup = (PreviewXScreenGroupitemView) child.findViewById(R.id.preview_xscreen_group);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams instanceof GroupLayoutParams && itemGroup.getItemGroup() == group) {
                groupView = child;
            }
        }
        return groupView;
    }

    @Override
    public void cleanup() {
        // Releases the native copy of every bitmap saved during loading and empties the list.
        super.cleanup();
        for (int i = 0; i < bitmaps.size(); i++) {
            BitmapTexture.releaseBitmapNativeMemory(bitmaps.get(i));
        }
        bitmaps.clear();
    }

    @Override
    public boolean onLongClick(final GLView view) {
        // While the screen layout is still animating, only a loading message is shown and the
        // press is consumed.
        if (screenLayout.isAnimating()) {
            Toast.makeText(getContext(), R.string.x_screen_data_loading, Toast.LENGTH_SHORT).show();
            return true;
        }
        // Set before the dialog check, so even the add-new entry swallows the click that ends this
        // press.
        skipNextClick = true;
        final GLView v = view;
        PreviewXScreenGroupitemView groupitemView = (PreviewXScreenGroupitemView) v.findViewById(R.id.preview_xscreen_group);
        final XPackageInfo group = groupitemView.getItemGroup();
        if (group.getXPkgId() != 1) {
            // The dialog is kept in a field so onOk, onCancel and dismissDialog can close it and
            // clear it.
            deleteDialog = new SimpleTextDialog(mContext, R.string.template_delete_tip,
                    R.string.template_delete_message);
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
            deleteDialog.setOptionListener(new BaseOptionDialog.OptionListener() {
                @Override
                public void onOk() {
                    deleteDialog.setCancelable(false);
                    // Deletes the package's stored folder if it exists, then removes its item with
                    // the animated removal.
                    File dir = FileUtils.getItemDir(group.getXPkgId());
                    if (dir.exists()) {
                        FileUtils.deleteFileOrDirectory(dir);
                    }
                    removeGroupView(view);
                    deleteDialog.dismiss();
                    deleteDialog = null;
                }

                @Override
                public void onCancel() {
                    deleteDialog.dismiss();
                    deleteDialog = null;
                }
            });
        }
        // Returns false, leaving the press for other handling.
        return false;
    }

    @Override
    public void clearAnimation() {
        // Tells a PreviewXScreenLayout parent that its transition is over before the base class
        // clears the animation.
        GLViewParent parent = getGLParent();
        if (parent != null && parent instanceof PreviewXScreenLayout) {
            ((PreviewXScreenLayout) parent).setTransitioning(false);
        }
        super.clearAnimation();
    }

    /**
     * Stores a child's slot index and computed place; width and height come from the inherited
     * fields and are overwritten by fitToScreen.
     */
    public static class GroupLayoutParams extends ViewGroup.MarginLayoutParams {

        public int left;
        public int top;
        public int index;

        public GroupLayoutParams(int index) {
            super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Both size fields start as MATCH_PARENT until fitToScreen replaces them.
            this.index = index;
        }

        public void fitToScreen(int screenW, int screenH) {
            int full_height = ScreenUtils.getDisplayHeight(LauncherApplication.a());
            int full_width = ScreenUtils.getDisplayWidth(LauncherApplication.a());
            // If the display size cannot be read, the previous values are kept.
            if (full_width <= 0 || full_height <= 0) {
                return;
            }
            // Items take six sevenths of the strip height, keep the display's aspect ratio, and
            // are centred vertically.
            height = (int) (screenH * 6 / 7.0f);
            width = full_width * height / full_height;
            top = (screenH - height) / 2;
            // Items are spaced by their width plus the vertical margin, starting half a margin in;
            // height 700 on a 1080x1920 display gives height 600, width 337, top 50, so index 0
            // starts at 25 and index 1 at 412.
            left = (top + width) * index + top / 2;
        }
    }

    public void setContentView(XScreenContentView contentView) {
        this.contentView = contentView;
    }

    /**
     * Shows the delete button on every group except the add-new entry, and does nothing if edit
     * mode is already on.
     */
    public void enterEditMode() {
        if (editMode) return;
        int childCount = getChildCount();
        GLView groupView;
        for (int i = 0; i < childCount; i++) {
            GLView child = getChildAt(i);
            PreviewXScreenGroupitemView itemGroup = (PreviewXScreenGroupitemView) child.findViewById(R.id.preview_xscreen_group);
            XPackageInfo group = itemGroup.getItemGroup();
            if (group != null && group.getXPkgId() != 1) {
                groupView = child.findViewById(R.id.xscreen_group_delete_button);
                groupView.setHasPixelOverlayed(false);
                groupView.setVisible(true);
                GroupLayoutParams lp = (GroupLayoutParams) child.getLayoutParams();
                // Only items at least partly inside the visible scroll range fade their button in
                // and animate their children; others switch at once.
                if (lp.left > getScrollX() - lp.width && lp.left < getScrollX() + getWidth()) {
                    Animation animation = new AlphaAnimation(0, 1);
                    animation.setDuration(250);
                    groupView.setAnimation(animation);
                    itemGroup.relayoutChildren(true);
                } else {
                    itemGroup.relayoutChildren(false);
                }
            }
        }

        editMode = true;
    }

    /**
     * Mirrors enterEditMode: hides the delete buttons, fading them only for items on screen, and
     * does nothing if edit mode is already off.
     */
    public void exitEditMode() {
        if (!editMode) return;
        GLView groupView;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            GLView child = getChildAt(i);
            PreviewXScreenGroupitemView itemGroup = (PreviewXScreenGroupitemView) child.findViewById(R.id.preview_xscreen_group);
            XPackageInfo group = itemGroup.getItemGroup();
            if (group != null && group.getXPkgId() != 1) {
                groupView = child.findViewById(R.id.xscreen_group_delete_button);
                groupView.setHasPixelOverlayed(false);
                groupView.setVisible(false);
                GroupLayoutParams lp = (GroupLayoutParams) child.getLayoutParams();
                if (lp.left > getScrollX() - lp.width && lp.left < getScrollX() + getWidth()) {
                    Animation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(250);
                    groupView.setAnimation(animation);
                    itemGroup.relayoutChildrenReversed(true);
                } else {
                    itemGroup.relayoutChildrenReversed(false);
                }
            }
        }
        editMode = false;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void onItemRemove(XScreenPreInfo info) {
        PreviewXScreenGroupitemView group = null;
        GLView view = null;
        if (info != null) {
            int count = getChildCount();
            // Takes the last child with a matching package id; a null info skips the search and
            // only requests a layout.
            for (int i = 0; i < count; i++) {
                GLView v = getChildAt(i);
                PreviewXScreenGroupitemView g = (PreviewXScreenGroupitemView) v.findViewById(R.id.preview_xscreen_group);
                long id = g.getItemGroup().getXPkgId();
                if (info.getXPkgId() == id) {
                    group = g;
                    view = v;
                }
            }
        }
        if (group != null) {
            group.removeItem(info);
            GroupLayoutParams lp = (GroupLayoutParams) view.getLayoutParams();
            // An emptied group shifts later indices down, is removed without animation, and the
            // content view is closed through expand.
            if (group.getChildCount() <= 0) {
                final int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final GLView child = getChildAt(i);
                    final ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    if (layoutParams instanceof GroupLayoutParams) {
                        GroupLayoutParams lp_ = (GroupLayoutParams) layoutParams;
                        if (lp_.index > lp.index) {
                            lp_.index--;
                        }
                    }
                }

                removeView(view);
                expand();
            }
        }
        // The new layout pass recomputes the places from the updated indices.
        requestLayout();

    }

    public void setTabLayout(PreviewControlTabLayout tabLayout) {
        this.tabLayout = tabLayout;
        // Clicking the theme title in the tab bar brings the strip back through expand.
        this.tabLayout.findViewById(R.id.theme_title).setOnClickListener(tabClickListener);
    }

    /**
     * Shared listener for the tab title, so a title click works like collapsing the opened group.
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(GLView view) {
            expand();
        }
    };

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        for (int i = 0; i < getChildCount(); i++) {
            GLView child = getChildAt(i);
            child.cancelLongPress();
        }
    }

    /**
     * Dismiss opened dialog if not null
     *
     * @return true if dismissed
     */
    public boolean dismissDialog() {
        // Clears the field so onOk or onCancel do not act on a dialog that was already closed
        // here.
        if (null != deleteDialog) {
            deleteDialog.dismiss();
            deleteDialog = null;
            return true;
        } else {
            return false;
        }
    }


}
