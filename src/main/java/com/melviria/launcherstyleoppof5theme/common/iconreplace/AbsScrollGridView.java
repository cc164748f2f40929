/*
 * Shows a list of items as horizontally swiped pages of icon grids. setGridSize supplies the area
 * and icon sizes. setItems then derives rows, columns, items per page and page count, splits the
 * list into per-page item lists, creates GridView pages for at most the first three pages and lets
 * the subclass fill them in populatePages. Touches go to a ScreenScroller2, and child drawing is
 * handed to it through drawPage and drawCell. On each reported screen change, the page view that
 * left the three-page window moves to the opposite side and gets that page's items, and the
 * indicator is updated.
 */
package com.melviria.launcherstyleoppof5theme.common.iconreplace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melviria.launcherstyleoppof5theme.common.effect.screen.grid.GridScreen;
import com.melviria.launcherstyleoppof5theme.common.effect.screen.grid.GridScreenEffector2;
import com.melviria.launcherstyleoppof5theme.common.effect.screen.subscreen.ScreenChangeListener;
import com.melviria.launcherstyleoppof5theme.common.effect.screen.subscreen.SubScreenEffector;
import com.melviria.launcherstyleoppof5theme.common.scroller.ScreenScroller2;
import com.melviria.launcherstyleoppof5theme.common.scroller.ScreenScrollerHolder;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsScrollGridView extends ViewGroup implements GridScreen, ScreenChangeListener, ScreenScrollerHolder {
    // the current number of screens
    protected int screenCount;
    /**
     * Page views keyed by page index. setItems creates at most three, and shiftPages re-keys them
     * to follow the current page. onLayout reads the keys by child position, so there must be one
     * entry per child view.
     */
    protected SparseArray<View> pageViews;
    private int area_w;
    private int area_h;
    private int icon_w;
    private int icon_h;
    /**
     * When positive, computeLayout uses this as the cell height in place of icon_h.
     */
    private int widgetRealSize;
    private IconEditIndicatorView indicator;
    // default screen
    private int initialScreen = 0;
    /**
     * X of the last ACTION_DOWN, used to measure the horizontal drag distance in
     * onInterceptTouchEvent.
     */
    private float touchDownX;
    // the touch status before
    private int touchState;
    private AdapterView.OnItemClickListener onItemClickListener;

    private ScreenScroller2 screenScroller;
    private SubScreenEffector subScreenEffector;
    private GridScreenEffector2 gridScreenEffector;

    /**
     * how many columns grid view have
     */
    private int columns;
    /**
     * how many rows grid view have
     */
    private int rows;
    // the icon count each page
    private int countPerPage;
    /**
     * Total item count across all pages, set by setCount before computeLayout runs.
     */
    private int cellCount;
    /**
     * height of each cell
     */
    private int cellHeight;
    private int cellWidth;

    /**
     * Items of each page keyed by page index, rebuilt on every setItems; shiftPages reads it to
     * refill recycled views.
     */
    private SparseArray<ArrayList<Object>> pageItems;
    // vertical offset of the pages
    private int topOffset;
    /**
     * Extra height added below each page's bottom edge in onLayout.
     */
    private int extraHeight = DensityUtils.pxToDp(4);
    /**
     * Grid content height from computeLayout; dispatchDraw clips to at least this height.
     */
    private int contentHeight;
    private Paint paint;
    /**
     * When true, the next onLayout resets the scroller to screen 0 and clears the flag.
     */
    private boolean pendingScroll;
    private int scrollDuration = 450;
    private int overshootAmount = 40;
    private boolean cycleMode = false;
    private boolean loadDelayed;
    private OnTouchCallback onTouchCallback;
    private int currentScreen;
    public AbsScrollGridView(Context context, AttributeSet attributes) {
        super(context, attributes);
        columns = 4;
        rows = 4;
        // defaults until the grid size is known
        countPerPage = 12;
        screenCount = 1;
        pageViews = new SparseArray<View>(3);
        init(context);
    }

    public AbsScrollGridView(Context context) {
        this(context, null);
    }


    public abstract void populatePages();

    /**
     * The scroller is built first because the setters below forward to it, and the sub-screen
     * effector wraps that same scroller.
     */
    private void init(Context context) {
        screenScroller = new ScreenScroller2(context, this);
        setOvershootAmount(overshootAmount);
        setScrollDuration(scrollDuration);
        screenScroller.setHorizontal(true);
        setCycleMode(false);
        subScreenEffector = new SubScreenEffector(screenScroller);
        paint = new Paint();
        currentScreen = initialScreen;
        pageItems = new SparseArray<ArrayList<Object>>();
    }

    public void setLoadDelayed(boolean loadDelayed) {
        this.loadDelayed = loadDelayed;
    }

    /**
     * Setting this effect replaces whatever effector the scroller had, including a grid effector
     * set by setGridScreenEffect.
     */
    public void setSubScreenEffector(int effect) {
        subScreenEffector.setType(effect);
        screenScroller.setEffector(subScreenEffector);
    }

    /**
     * The grid effector is created once and reused; later calls only change its type and make it
     * the scroller's effector again.
     */
    public void setGridScreenEffect(int gridScreenEffect) {
        if (gridScreenEffector == null) {
            gridScreenEffector = new GridScreenEffector2(screenScroller);
        }
        gridScreenEffector.setType(gridScreenEffect);
        screenScroller.setEffector(this.gridScreenEffector);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // A move that arrives while touchState is already non-zero is intercepted at once.
        // Otherwise the event updates touchState, and the return value is whether touchState is
        // now non-zero.
        if (((motionEvent.getAction() & MotionEvent.ACTION_MASK) != 2) || (this.touchState == 0)) {
            float currentX = motionEvent.getX();
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE: {
                    // Once the horizontal distance from the down point exceeds
                    // DensityUtils.defaultDpSize, the gesture is claimed and the event goes to the
                    // scroller with action code 0, the value of ACTION_DOWN.
                    if (Math.abs((int)(currentX - this.touchDownX)) > DensityUtils.defaultDpSize) {
                        this.touchState = 1;
                        screenScroller.onTouchEvent(motionEvent, 0);
                    }
                    break;
                }
                // Up or cancel resets the state so the next gesture starts unclaimed.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:{
                    this.touchState = 0;
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    this.touchDownX = currentX;
                    // A down during an unfinished scroll is intercepted at once, so it goes to the
                    // scroller rather than to the grid items.
                    this.touchState = screenScroller.isFinished() ? 0 : 1;
                    break;
                }
            }
            return this.touchState != 0;
        } else {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Down, move, up and cancel are forwarded with their action codes. Every event is consumed
        // while a scroller exists, and other actions are consumed without being forwarded.
        if (this.screenScroller != null) {
            int i = motionEvent.getAction() & MotionEvent.ACTION_MASK;
            switch (i) {
                case MotionEvent.ACTION_MOVE:{
                    screenScroller.onTouchEvent(motionEvent, i);
                    break;
                }
                case MotionEvent.ACTION_DOWN:{
                    screenScroller.onTouchEvent(motionEvent, i);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:{
                    screenScroller.onTouchEvent(motionEvent, i);
                    // Clears the claim made in onInterceptTouchEvent.
                    this.touchState = 0;
                    break;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void computeScroll() {
        // Lets the scroller advance its animation on each frame.
        if (this.screenScroller != null) {
            this.screenScroller.computeScrollOffset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Keeps the scroller's screen size equal to this view's size.
        if (this.screenScroller != null) {
            this.screenScroller.setScreenSize(w, h);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        View view;
        for (int i = 0; i < count; i++) {
            view = this.getChildAt(i);
            // Every visible page gets the parent's own specs, so each page fills
            // the whole view.
            if ((view != null) && (view.getLayoutParams() != null) && ((view.getVisibility() != View.GONE))) {
                view.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }

    }

    @Override
    public ScreenScroller2 getScreenScroller() {
        return this.screenScroller;
    }

    @Override
    public void setScreenScroller(ScreenScroller2 screenScroller) {
        this.screenScroller = screenScroller;
    }

    @Override
    public void onScrollFinished() {

    }

    @Override
    public void redraw() {
        invalidate();
    }

    @Override
    public void clearChildFocus() {
        View child = this.getFocusedChild();
        // Focus is cleared only when the scroller is on a screen other than currentScreen.
        if ((child != null) && (screenScroller.getCurrentScreen() != currentScreen)) {
            child.clearFocus();
        }
    }

    @Override
    public void onScrollUpdate(int x, int y) {
        this.screenScroller.invalidateScroll();
    }
    @Override
    public void onScreenChanged(int newScreen, int oldScreen) {

        currentScreen = newScreen;
        // Recycles one page view. The indicator is then given the page count it stored itself, not
        // this view's screenCount.
        shiftPages(newScreen, oldScreen);
        if (indicator != null) {
            indicator.updateIndicator(newScreen, oldScreen, indicator.getScreenCount());
        }
    }


    /**
     * Zero spacing and a transparent selector. The click listener is captured at creation, so it
     * must be set before setItems for pages to receive clicks. Columns come from the last
     * updateLayout.
     */
    private GridView createGridView() {
        GridView g = new GridView(getContext());
        g.setHorizontalSpacing(0);
        g.setVerticalSpacing(0);
        g.setSelector(android.R.color.transparent);
        g.setOnItemClickListener(onItemClickListener);
        g.setNumColumns(columns);
        return g;
    }

    @Override
    public void refreshPages(int current_index) {
        // Adapters are touched only with loadDelayed. Every child must then be a GridView with a
        // BaseListAdapter; each adapter has custom icons turned off and is notified.
        currentScreen = current_index;
        if (loadDelayed) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                GridView v = (GridView) getChildAt(i);
                BaseListAdapter adapter = (BaseListAdapter) v.getAdapter();
                adapter.setCustomIcons(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public GridView getCurrentView() {
        // Null when no page view is keyed by currentScreen.
        GridView view = (GridView) pageViews.get(currentScreen);
        return view;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        final int childWidth = r - l;
        // Pages are icon_h * rows tall and centred vertically. For example, height 1000, icon_h
        // 240 and rows 4 give 960 and a topOffset of 20; a taller grid clamps the offset to 0.
        final int childHeight = icon_h * rows;
        topOffset = (getHeight() - childHeight) / 2;
        topOffset = Math.max(topOffset, 0);
        int key = 0;
        View child = null;
        for (int i = 0; i < childCount; i++) {
            key = pageViews.keyAt(i);
            child = pageViews.get(key);
            if (child.getVisibility() != View.GONE) {
                // Each page sits one view width further right per page index, so page 2 of a
                // 720-wide view spans x 1440 to 2160.
                final int childLeft = key * childWidth;
                child.layout(childLeft, topOffset, childLeft + childWidth, topOffset + childHeight + extraHeight);
            }
        }
        if (screenScroller != null) {
            if (pendingScroll) {
                screenScroller.setCurrentScreen(0);
                pendingScroll = false;
            }
            // The page count is pushed to the scroller on every layout.
            screenScroller.setScreenCount(screenCount);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        int scrollX = getScrollX();
        int height = Math.max(contentHeight, getHeight());
        // Clips to the visible window at the current scroll, at least contentHeight tall, and
        // shifts down by topOffset to match onLayout. super.dispatchDraw is not called, so
        // children appear only through what the scroller's onDraw draws.
        canvas.clipRect(scrollX, 0, scrollX + getWidth(), height);
        canvas.translate(0, topOffset);
        screenScroller.onDraw(canvas);
        canvas.restore();
    }

    public void setToScreen(int screen) {
        // Clamped to [0, screenCount - 1]; with no screens this gives 0. Scrolls immediately
        // without telling the scroller.
        screen = Math.max(0, Math.min(screen, screenCount - 1));
        this.currentScreen = screen;
        scrollTo(currentScreen * getWidth(), 0);
    }

    public void setScrollDuration(int duration) {
        scrollDuration = duration;
        screenScroller.setDuration(scrollDuration);
    }

    public void setOvershootAmount(int amount) {
        // Forwards to the scroller only when the amount differs from the stored one.
        if (overshootAmount != amount) {
            overshootAmount = amount;
            screenScroller.setOvershootAmount(amount);
        }
    }

    public void setAutoTweakElasicity(boolean tweakBounce) {
        screenScroller.setAutoTweakElasticity(tweakBounce);
    }

    public void setCycleMode(boolean cycleMode) {
        // Applied through the static ScreenScroller2.setCycleMode, and only when the mode changes.
        if (this.cycleMode != cycleMode) {
            this.cycleMode = cycleMode;
            ScreenScroller2.setCycleMode(this, cycleMode);
        }
    }


    @Override
    public void drawPage(Canvas canvas, int index) {
        try{
            // Draws the page view keyed by index, if any. Exceptions are printed and swallowed so
            // one failed page does not abort the frame.
            View child = pageViews.get(index);
            if (child != null) {
                child.draw(canvas);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, int screen, int mode) {

    }


    /**
     * draw a cell on canvas
     * 
     * @param canvas
     *            the canvas to draw
     * @param cellIndex
     *            the cell index to draw
     */
    @Override
    public void drawCell(Canvas canvas, int cellIndex) {
        // Splits a global cell index into page and slot. With countPerPage 16 and columns 4, cell
        // 21 is page 1, slot 5, column 1, row 1.
        int child_index = cellIndex % countPerPage;
        int page_index = cellIndex / countPerPage;
        GridView view = (GridView) pageViews.get(page_index);
        int offset_col = child_index % columns;
        int offset_row = child_index / columns;
        if(view == null) {
            return;
        }
        View child = view.getChildAt(child_index);
        if (child != null) {
            canvas.save();
            // A child at column c and row r is drawn shifted c*cellWidth left and r*cellHeight up.
            canvas.translate(-offset_col * cellWidth, -offset_row * cellHeight);
            // While a scroll is running, the page's drawing cache is built before the child is
            // drawn.
            if (!screenScroller.isFinished()) {
                view.buildDrawingCache();
            }
            drawChild(canvas, child, getDrawingTime());
            canvas.restore();
        }
    }

    /**
     * get the cell count in the all pages,this is not each page cell count
     * 
     * @return current the all pages cell count
     */
    @Override
    public int getCellCount() {
        return cellCount;
    }

    /**
     * get icon width
     */
    @Override
    public int getCellWidth() {
        return cellWidth;
    }

    /**
     * get icon height
     */
    @Override
    public int getCellHeight() {
        return cellHeight;
    }

    /**
     * get icon rows ,this is not the current page rows
     */
    @Override
    public int getCellRow() {
        return countPerPage / columns;
    }

    /**
     * get icon columns ,this is not the current page columns
     */
    @Override
    public int getCellCol() {
        return columns;
    }

    public void computeLayout() {
        updateLayout(cellCount);
        int totalContentHeight = 0;
        int cellHeight = 0;
        if (widgetRealSize > 0) {
            cellHeight = widgetRealSize;
        } else {
            cellHeight = icon_h;
        }
        // With several pages every page is full height. A single page is only as tall as its rows:
        // 10 items in 4 columns with 240-high cells give 2 full rows plus 1 partial, so 720. Even
        // 0 items reserve one row, 240.
        if (screenCount > 1) {
            totalContentHeight = (countPerPage / columns) * cellHeight;
        } else {
            totalContentHeight = (cellCount / columns) * cellHeight;
            if ((cellCount == 0) || (cellCount % columns != 0)) {
                totalContentHeight += cellHeight;
            }
        }
        contentHeight = totalContentHeight;
        // cellWidth splits the whole area width evenly, independent of icon_w.
        this.cellWidth = area_w / columns;
        this.cellHeight = cellHeight;
    }

    private void updateLayout(int count) {
        // icon_w and icon_h must be non-zero, so setGridSize must run first. For example, an area
        // of 720 by 960 with icons of 180 by 240 gives 4 rows, 4 columns and 16 per page; 35 items
        // then need 2 full pages plus 1 for the remaining 3, so 3 screens.
        rows = area_h / icon_h;
        columns = Math.max(1, area_w / icon_w);
        countPerPage = columns * rows;
        // Rows become 0 when the area is shorter than one icon; this fallback keeps the page-count
        // division below from dividing by zero.
        if (countPerPage == 0) {
            countPerPage = 6;
        }
        // Zero items give zero screens, and setItems then creates no pages.
        screenCount = count / countPerPage;
        if ((count % countPerPage) > 0) {
            screenCount = screenCount + 1;
        }
        screenScroller.setScreenCount(screenCount);
    }

    public void setCount(int cellCount) {
        this.cellCount = cellCount;
    }

    public int getScreenCount() {
        return screenCount;
    }

    public int getCountPerPage() {
        return countPerPage;
    }

    public void setOnTouchCallback(OnTouchCallback callback) {
        this.onTouchCallback = callback;
    }

    /**
     * update current screen
     */
    public void setCurrentScreen(int newScreen) {
        // Moves the scroller first when one exists, then records the screen locally.
        if (screenScroller != null) {
            screenScroller.setCurrentScreen(newScreen);
        }
        currentScreen = newScreen;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The callback sees every event first and can consume it before interception and the
        // children.
        if (onTouchCallback != null && onTouchCallback.onTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setGridSize(int area_w,int area_h,int icon_w,int icon_h){
        // Stored only; the sizes take effect at the next computeLayout, which setItems runs.
        this.area_w=area_w;
        this.area_h=area_h;
        this.icon_w=icon_w;
        this.icon_h=icon_h;

    }
    public void setWidgetRealSize(int widgetRealSize){
        this.widgetRealSize = widgetRealSize;
    }

    public int setItems(List<? extends Object> list){
        // Discards all pages and their adapters, then recomputes the layout from the new size.
        removeAllViews();
        pageViews.clear();
        int size = list.size();
        setCount(size);
        computeLayout();
        int screenCount = getScreenCount();
        int countPerPage = getCountPerPage();
        int childcount = getChildCount();
        pageItems.clear();
        for (int i = 0; i < screenCount; i++) {
            ArrayList<Object> pageList = new ArrayList<Object>();
            // Slices the list by page: 35 items at 16 per page give items 0–15, 16–31 and 32–34.
            for (int j = 0; (j < countPerPage && countPerPage * i + j < size); j++) {
                pageList.add(list.get(countPerPage * i + j));
            }
            pageItems.put(i, pageList);
        }
        GridView view;
        // Views are made for at most three pages; further pages get a view only when shiftPages
        // recycles one. Each view carries this view's tag.
        for (int i = 0; (i < screenCount && i < 3); i++) {
            view = createGridView();
            view.setTag(getTag());
            addView(view);
            pageViews.put(i, view);
        }
        // populatePages must give each page view a BaseListAdapter, since refreshPages and
        // shiftPages cast to it.
        populatePages();
        setCurrentScreen(0);
        // Returns the page count, 0 for an empty list.
        return screenCount;
    }

    public void setIndicator(IconEditIndicatorView indicator) {
        this.indicator = indicator;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * get the items in each page
     * 
     * @param page_index
     *            the page index
     * @return the items of that page
     */
    public ArrayList<Object> getPageItems(int page_index) {
        return pageItems.get(page_index);
    }

    public interface OnTouchCallback {
        public boolean onTouch(MotionEvent event);
    }

    // moves the page view that left the visible window to the other side and fills it with that page's items
    private void shiftPages(int newScreen, int oldScreen) {
        // Example with 5 pages and views at 0, 1 and 2: moving from 1 to 2 re-keys the view at 0
        // as 3 and loads page 3, leaving 1, 2 and 3. The bounds test skips the shift at either
        // end, as when moving from 0 to 1. Each call moves exactly one view.
        if (newScreen > oldScreen) {
            int left_index = oldScreen - 1;
            int right_index = newScreen + 1;
            if (left_index >= 0 && right_index < screenCount) {
                GridView view = (GridView) pageViews.get(left_index);
                pageViews.remove(left_index);
                pageViews.put(right_index, view);
                ArrayList<Object> items = getPageItems(right_index);
                BaseListAdapter adapter = (BaseListAdapter) view.getAdapter();
                // Recycled pages load custom icons only when loadDelayed is set; refreshPages
                // later turns that off.
                adapter.setCustomIcons(loadDelayed);
                adapter.setItems(items);
            }
        } else if (newScreen < oldScreen) {
            int left_index = newScreen - 1;
            int right_index = oldScreen + 1;
            if (left_index >= 0 && right_index < screenCount) {
                GridView view = (GridView) pageViews.get(right_index);
                pageViews.remove(right_index);
                pageViews.put(left_index, view);
                ArrayList<Object> items = getPageItems(left_index);
                BaseListAdapter adapter = (BaseListAdapter) view.getAdapter();
                adapter.setCustomIcons(loadDelayed);
                adapter.setItems(items);
            }
        }
    }
}
