/*
 * Shows app icons in a paged grid of five rows by four columns and keeps that grid in step with
 * app data pushed by AppDrawerManager. The constructor registers this view as an observer, and
 * onLoaded then routes each update. A reset builds views on a background thread and swaps them in
 * on the UI thread. Add, update and delete change the existing children in place. Children sit
 * side by side page after page, and the scroller draws one page at a time through drawScreen.
 * Clicks launch apps and long presses start drags, while new apps show a red dot that an alarm
 * broadcast clears. cleanup undoes the constructor's registrations.
 */
package com.melviria.launcherstyleoppof5theme.appdrawer.views;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.drag.DropTarget;
import com.melviria.launcherstyleoppof5theme.common.drag.DragView;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.TouchAnimationManager;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.manager.AppDrawerManager;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.views.ScrollerViewGroup;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.preview.DragPreview;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.GLSmartMenuView;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用抽屉的网格布局：每页5行4列，显示应用图标，支持点击启动和长按拖拽
 */
public class DrawerLayout extends ScrollerViewGroup implements GLView.OnClickListener, GLView.OnLongClickListener, DragSource,
        IconViewActionListener, LoadCallback {


    /**
     * Together these give 20 cells per page, and every index-to-page calculation (onMeasure,
     * onLayout, drawPage, getPageCount) uses their product, so changing either one moves all page
     * boundaries.
     */
    private int rowCount = 5;           //5行
    private int columnCount = 4;        //4列
    /**
     * Set only in onSizeChanged and used by onLayout as the page size; until the first size change
     * they are zero, which would give zero-sized cells.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * dragController用来开启拖拽
     */
    private DragController dragController;

    /**
     * 菜单可见时，触摸和点击会先把它关闭
     */
    private GLSmartMenuView smartMenu;

    /**
     * 接收消除红色通知点的广播
     */
    private BroadcastReceiver redDotReceiver = new BroadcastReceiver(){

        // Runs for the alarm scheduled in createIconView. It clears both the visible dot and the
        // AppInfo flag, because updateItems redraws the dot from that flag.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                // -1 means the broadcast carried no index and is ignored. The index is matched
                // against the item index stored in each new app's tag.
                int index = intent.getIntExtra("index", -1);
                if(index!=-1){
                    // 获得该位置的子视图，关闭图标红点；把tag里的新应用标记设为false
                    GLView v=findViewForIndex(index);
                    if(v!=null){
                        IconView iconView=(IconView)v.findViewById(R.id.model_icon);
                        iconView.setRedDotVisible(false);
                        // Clearing the flag also means findViewForIndex, which only matches apps
                        // still flagged new, will not pick this view again for the same index.
                        Object object= v.getTag();
                        if(object instanceof AppDrawerItem
                                && ((AppDrawerItem) object).getItemInfo() instanceof AppInfo){
                            AppInfo app=(AppInfo)((AppDrawerItem) object).getItemInfo();
                            app.setNewInstalled(false);
                        }
                    }
                }
            }
        }};


    private AlarmManager alarmManager; //用于定时消除红点


    /**
     * The observer attachment and receiver registration made here are undone only in cleanup, so
     * each instance must be paired with one cleanup call.
     */
    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppDrawerManager.getInstance().attachObserver(this);
        setHasPixelOverlayed(false);

        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        IntentFilter filter = new IntentFilter("com.melviria.launcherstyleoppof5theme.DISAPPEAR_RED_DOT");
        // Only this app's alarm sends it, so the receiver is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(redDotReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(redDotReceiver, filter);
        }
    }


    /**
     * Optional; while it is null, touch, click, long click and view-action handling skip the
     * menu-dismiss branch.
     */
    public void setSmartMenu(GLSmartMenuView menu) {
        this.smartMenu = menu;
    }


    /**
     * A slot comes from the child's current position in the child list, and every child is placed,
     * including GONE ones. After a removal, later icons therefore shift back one cell and can
     * cross to the previous page. Children added through addItemView carry GridLayoutParams, which
     * the cast here relies on.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final GLView child = getChildAt(i);
            GridLayoutParams lp = (GridLayoutParams) child.getLayoutParams();

            /* 将index得到 该子view的布局坐标x,y和它的 width ,height */
            lp.computePosition(viewWidth,viewHeight,
                    rowCount, columnCount, i);

            child.layout(lp.posX, lp.posY, lp.posX + lp.width,
                    lp.posY + lp.height);
        }
    }

    /**
     * Stores the full size, padding included; onLayout uses these values for page width and cell
     * size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * The scroller decides which page or pages are visible and calls back drawScreen for each;
     * children are not drawn directly here.
     */
    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        scroller.onDraw(canvas);
    }

    /**
     * 按屏幕宽度平移后绘制该页
     */
    @Override
    public void drawScreen(GLCanvas canvas, int screen, int drawingTime) {
        // Later pages are laid out to the right at page * width, so shifting left by page * screen
        // width brings page screen back to the origin.
        canvas.translate(- scroller.getScreenWidth() * screen, 0);
        // The drawingTime argument is not used; drawPage reads getDrawingTime itself.
        drawPage(canvas, screen);
    }

    /**
     * Same as the overload above, for callers that pass no drawing time.
     */
    @Override
    public void drawScreen(GLCanvas canvas, int screen) {
        canvas.translate(- scroller.getScreenWidth() * screen, 0);
        drawPage(canvas, screen);
    }

    /**
     * Example: 1080 by 1600 with no padding gives cells of 270 by 320. Integer division drops the
     * remainder, so a width of 1081 still gives 270 with one pixel unused.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // 每个子视图占一个格子
        final int unpaddedWidth = widthSize - (getPaddingLeft() + getPaddingRight());
        final int unpaddedHeight = heightSize - (getPaddingTop() + getPaddingBottom());
        final int childWidthSize = unpaddedWidth / columnCount;
        final int childHeightSize = unpaddedHeight / rowCount;

        int childCount = getChildCount();

        // The spec size is taken whatever its mode, so the grid fills whatever size the parent
        // offers.
        setMeasuredDimension(widthSize, heightSize);

        for (int i = 0; i < childCount; i++) {
            GLView child = getChildAt(i);
            // A GONE child is not measured here but still takes a cell in onLayout.
            if (child.getVisibility() != View.GONE) {
                measureChild(child, childWidthSize, childHeightSize);
            }
        }
    }

    /**
     * Both specs are EXACTLY the cell size, so a child's own layout params never change its
     * measured size.
     */
    @Override
    public void measureChild(GLView child, int parentWidth, int parentHeight) {
        final int childWidthSpec = View.MeasureSpec.makeMeasureSpec(parentWidth,
                View.MeasureSpec.EXACTLY);
        final int childHeightSpec = View.MeasureSpec.makeMeasureSpec(parentHeight,
                View.MeasureSpec.EXACTLY);
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * APP数据加载到后，更新视图
     * Called when data is loaded via request.
     */
    @Override
    public void onLoaded(Request request, ActionType actionType, List data) {
        // Any other action type is ignored. Only RESET is deferred to other threads; UPDATE,
        // DELETE and ADD change the children on the calling thread at once.
        if (actionType == ActionType.RESET) {

            resetItems(data);
        } else if (actionType == ActionType.UPDATE) {

            updateItems(data);
        } else if (actionType == ActionType.DELETE) {

            removeItems(data);
        } else if (actionType == ActionType.ADD) {

            addItems(data);
        }
    }



    /**
     * Old children are cleaned up and removed only in the UI step, right before the new list goes
     * in. Views are added in order 0 to n-1, so list position and stored index agree.
     */
    private void resetItems(final List data) {
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                // This covers everything createIconView does, including drawable creation and
                // alarm scheduling, off the UI thread.
                final List<GLView> allViews = buildViews(data);

                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeAllItems();
                        for (int i = 0; i < allViews.size(); i++) {
                            GLView view = allViews.get(i);
                            addItemView(view, i);
                        }
                        // Recomputed after all views are in, so 45 views give (44 / 20) + 1 = 3
                        // pages.
                        setScreenCount(getPageCount());
                    }
                });
            }
        });
    }


    /**
     * 根据数据传过来的data中信息，拿到类型为1的 item，生成GLView
     */
    private List<GLView> buildViews(List data) {
        // Entries that are not AppDrawerItem, items of any type other than 1, and items without a
        // drawable are all dropped. The result can be shorter than data, and the remaining views
        // then take consecutive positions.
        List<GLView> allViews = new ArrayList<GLView>();

        if (data != null) {

            for (int i = 0; i < data.size(); i++) {
                Object obj = data.get(i);

                if (obj instanceof AppDrawerItem) {
                    AppDrawerItem info = (AppDrawerItem) obj;

                    if (info.getItemType() == 1) {

                        GLView view = createIconView(info);
                        if (view != null) {
                            allViews.add(view);
                        }
                    }
                }
            }
        }

        return allViews;
    }

    /**
     * 生成应用图标视图；新应用显示红点并设置12小时后消除红点的闹钟。没有图标时返回null
     */
    public GLView createIconView(AppDrawerItem item) {
        // The factory's view is expected to contain an IconView with id model_icon; its icon, dot,
        // title, tag and listeners are filled in below.
        GLView v = IconViewFactory.createIconView(getContext(), item.getItemInfo(), 1);

        /** 【android:id="@id/model_icon"】 */
        IconView iconView = (IconView) v.findViewById(R.id.model_icon);

        /** 具体应用的图标 ，如果没图标则返回null*/
        GLDrawable drawable = item.createDrawable(getContext());


        // With no drawable the whole view is discarded and null is returned; buildViews and
        // addItems both skip null.
        if (drawable == null) {
            v = null;
        } else {

            iconView.setIcon(drawable);


            if (item.getItemInfo() instanceof AppInfo) {

                if (((AppInfo) item.getItemInfo()).isNewInstalled()) {    //新安装的第一次显示有红点

                    iconView.setRedDotVisible(true);  //开启红色通知点


                    // 43200000 ms = 12 × 60 × 60 × 1000, i.e. 12 hours. ELAPSED_REALTIME counts
                    // from boot and does not wake the device, so the broadcast can arrive later if
                    // the device is asleep.
                    long totalTime = SystemClock.elapsedRealtime() + 43200000L; //计时12小时

                    //12小时后发送带有index的消除红点广播
                    Intent intent = new Intent("com.melviria.launcherstyleoppof5theme.DISAPPEAR_RED_DOT");
                    // This is the item's index at creation time; the receiver matches it against
                    // each tag's getIndex through findViewForIndex.
                    intent.putExtra("index",item.getIndex());
                    intent.setPackage(mContext.getPackageName());

                    // Extras are not part of PendingIntent identity, so two items with the same
                    // index share one PendingIntent, and the later set replaces the earlier alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,item.getIndex(),intent, PendingIntent.FLAG_IMMUTABLE);
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME, totalTime, pendingIntent);

                }
            }

            iconView.setTitle(item.getLabel(getContext()));
            // Every lookup (findViewFor, findViewForIndex, containsItem, launchItem, startDrag)
            // reads the item back from this tag.
            v.setTag(item);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }


        return v;
    }


    /**
     * 设置好位置 之后加进view
     */
    public void addItemView(GLView item, int index) {

        // Existing GridLayoutParams are reused and only their index is updated. addView inserts at
        // index, shifting later children one cell on.
        ViewGroup.LayoutParams params = item.getLayoutParams();

        GridLayoutParams lp = null;

        if (params == null || !(params instanceof GridLayoutParams)) {
            lp = new GridLayoutParams(index);
        } else {
            lp = (GridLayoutParams) params;
            lp.setIndex(index);
        }

        /** 添加 到对应位置 index*/
        addView(item, index, lp);				//添加到 page
    }



    /**
     * 删除item对应的视图，并更新页数
     */
    public void removeItems(List data) {

        // Matching views are collected first and removed afterwards, so the search over children
        // is not disturbed by removals. Items that match no child are ignored.
        List<GLView> allViews = new ArrayList<GLView>();

        if (data != null) {

            for (int i = 0; i < data.size(); i++) {
                Object obj = data.get(i);

                if (obj instanceof AppDrawerItem) {
                    AppDrawerItem info = (AppDrawerItem) obj;
                    GLView view = findViewFor(info); //返回组件名相同的view
                    if (view != null) {
                        allViews.add(view);
                    }
                }
            }

        }

        for (GLView view : allViews) {
            removeView(view);
            view.cleanup();

        }

        // Runs even when nothing was removed, e.g. 21 children minus 1 leaves 20, which drops the
        // count from 2 pages to 1.
        setScreenCount(getPageCount());
    }


    /**
     * 更新组件名相同的items
     */
    public void updateItems(List data) {

        // Matches by component name. The view keeps its position, and items with no matching view
        // are not added. The dot follows the AppInfo flag, but no alarm is scheduled here.
        if (data != null) {

            for (int i = 0; i < data.size(); i++) {
                Object obj = data.get(i);

                if (obj instanceof AppDrawerItem) {
                    AppDrawerItem info = (AppDrawerItem) obj;
                    GLView view = findViewFor(info);

                    if (view != null) {

                        IconView iconView = (IconView) view.findViewById(R.id.model_icon);
                        iconView.setIcon(info.createDrawable(getContext()));

                        if (info.getItemInfo() instanceof AppInfo) {

                            if (((AppInfo) info.getItemInfo()).isNewInstalled())
                                iconView.setRedDotVisible(true);
                            else
                                iconView.setRedDotVisible(false);
                        }

                        iconView.setTitle(info.getLabel(getContext()));
                        // The tag is replaced so later lookups and launches use the new item.
                        view.setTag(info);
                    }
                }

            }
        }
    }


    /**
     * 找到组件名相同的视图
     */
    private GLView findViewFor(AppDrawerItem info) {

        // Compares the short string form of the two component names and returns the first match in
        // child order; a null component always yields null.
        ComponentName component = info.getComponentName();
        GLView result = null;

        if (component != null) {

            String target = component.toShortString();

            int count = getChildCount();

            for (int i = 0; i < count; i++) {
                GLView view = getChildAt(i);

                Object obj = view.getTag();

                if (obj != null && obj instanceof AppDrawerItem) {
                    AppDrawerItem tag = (AppDrawerItem) obj;
                    ComponentName childComponent = tag.getComponentName();

                    if (childComponent != null
                            && childComponent.toShortString().contentEquals(target)) {
                        result = view;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the first child whose tag has this index and whose app is still flagged new, or
     * null, in which case the receiver does nothing.
     */
    private GLView findViewForIndex(int index) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            GLView view = getChildAt(i);
            Object obj = view.getTag();
            // A sort keeps the items' indices, so an install after it can share one; the new app
            // is the one with a dot.
            if (obj instanceof AppDrawerItem && ((AppDrawerItem) obj).getIndex() == index
                    && ((AppDrawerItem) obj).getItemInfo() instanceof AppInfo
                    && ((AppInfo) ((AppDrawerItem) obj).getItemInfo()).isNewInstalled()) {
                return view;
            }
        }
        return null;
    }

    /**
     * 新增item对应的视图（已存在的跳过），之后更新页的个数
     */
    public void addItems(List data) {

        // Items already present or without a drawable are skipped. An index past the end is
        // clamped, so index 30 with 12 children is inserted at position 12. The page count is only
        // recomputed when data is non-null.
        if (data != null) {

            for (int i = 0; i < data.size(); i++) {
                Object obj = data.get(i);

                if (obj instanceof AppDrawerItem) {
                    AppDrawerItem info = (AppDrawerItem) obj;
                    if (!containsItem(info)) {
                        GLView v = createIconView(info);
                        if (v == null) {
                            continue;
                        }
                        int index = info.getIndex();

                        if (index > getChildCount()) {
                            index = getChildCount();
                        }

                        addItemView(v, index);
                    }
                }
            }

            setScreenCount(getPageCount());
        }
    }

    /**
     * Presence is decided by equals on the item info, not by component name as in findViewFor.
     */
    private boolean containsItem(AppDrawerItem info) {

        final int count = getChildCount();
        GLView child;

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);

            if (child != null) {
                Object tag = child.getTag();

                if (tag != null && tag instanceof AppDrawerItem) {
                    AppDrawerItem item = (AppDrawerItem) tag;
                    if (info.getItemInfo().equals(item.getItemInfo())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Example: 0 children gives 1 page, 20 gives (19 / 20) + 1 = 1, and 21 gives 2.
     */
    public int getPageCount() {
        int pageCount = 1;
        int count = getChildCount();

        if (count == 0) {
            pageCount = 1;
        } else {
            pageCount = ((count - 1) / (rowCount * columnCount)) + 1;
        }

        return pageCount;
    }

    /**
     * 按current page draw page
     */
    private void drawPage(GLCanvas canvas, int page) {

        // Page 1 covers children 20 to 39; the null check treats missing children as empty cells
        // on a partly filled last page.
        int start = page * rowCount * columnCount;
        int end = start + rowCount * columnCount;

        for (int i = start; i < end; i++) {

            if (getChildAt(i) != null) {
                GLView child = getChildAt(i);
                drawChild(canvas, child, getDrawingTime());
            }
        }
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the first finger's down closes the menu, and the event is still dispatched, so the
        // same touch also reaches the children.
        final int actionMasked = ev.getAction() & MotionEvent.ACTION_MASK;
        if (actionMasked == MotionEvent.ACTION_DOWN
                && smartMenu != null && smartMenu.isVisible()) {
            smartMenu.dismiss(4, false);
        }

        /** 触摸TOUCH事件屏幕动画*/
        TouchAnimationManager.getInstance().onTouchDown(this, ev);

        // onTouchDown and onTouchUp wrap every event whatever its action, not only down and up
        // events.
        boolean result = super.dispatchTouchEvent(ev);

        /** 触摸TOUCH事件屏幕动画*/
        TouchAnimationManager.getInstance().onTouchUp(this, ev);

        return result;
    }


    /**
     * 点击启动应用
     * View.OnClickListener
     */
    @Override
    public void onClick(GLView v) {

        // A visible menu turns the click into a dismiss only. Otherwise, if dispatchToIcon takes
        // action 100, the launch happens later through onViewAction.
        if(smartMenu != null && smartMenu.isVisible()) {

            smartMenu.dismiss(4, false);

        } else if (!TouchAnimationManager.dispatchToIcon(v,
                100)) {

            launchItem(v);
        }
    }


    /**
     * The dot is hidden on screen, but the AppInfo flag is left untouched, unlike startDrag.
     */
    private void launchItem(GLView v) {

        Object tag = v.getTag();

        if (tag != null && tag instanceof AppDrawerItem) {

            AppDrawerItem item = (AppDrawerItem) tag;
            IconView iconView = (IconView) v.findViewById(R.id.model_icon);

            if(iconView.isRedDotVisible()){
                iconView.setRedDotVisible(false);
            }

            /** 启动app*/
            AppDrawerManager.getInstance().handleAppDrawerItemClick(item);
        }
    }


    /**
     * Returns true in every branch, so a long press is always consumed.
     */
    @Override
    public boolean onLongClick(GLView v) {

        if(smartMenu != null && smartMenu.isVisible()) {

            smartMenu.dismiss(4, false);
        } else if (!TouchAnimationManager.dispatchToIcon(v,
                101)) {

            startDrag(v);
        }

        return true;
    }


    /**
     * The tag is cast without a check. The new flag and dot are cleared for good, the drag starts
     * with this view as source, other modules are notified, and the launcher goes fullscreen.
     */
    private void startDrag(GLView v) {

        AppDrawerItem item = (AppDrawerItem) v.getTag();

        if (item.getItemInfo() instanceof AppInfo) {
            ((AppInfo) item.getItemInfo()).setNewInstalled(false);   //去掉手机新安装之后的通知点
        }

        IconView iconView = (IconView) v.findViewById(R.id.model_icon);
        if(iconView.isRedDotVisible()){
            iconView.setRedDotVisible(false);
        }

        dragController.startDrag(v, this, null,
                0, null, 1.2f);

        /**
         * 开始拖动，通知其他模块
         */
        Message message = new Message();
        // The first message carries the dragged item in obj; the later ones carry none.
        message.obj = v.getTag();
        MessageDispatcher.getInstance().sendMessage(
                -1,
                6,
                0, message);


        MessageDispatcher.getInstance().sendMessage(
                -1,
                9,
                0, null);


        MessageDispatcher.getInstance().sendMessage(
                -1,
                3,
                0, null);


        Message messageFold = new Message();
        messageFold.arg1 = 1;
        MessageDispatcher.getInstance().sendMessage(
                -1,
                2,
                1, messageFold);

        LauncherApplication.getInstance().getLauncher().enterFullscreen();
    }


    /**
     * Detaching and unregistering come before super.cleanup. A second call would make
     * unregisterReceiver throw, and alarms already set stay scheduled with no receiver left for
     * them.
     */
    @Override
    public void cleanup() {

        AppDrawerManager.getInstance().detachObserver(this);
        mContext.unregisterReceiver(redDotReceiver);
        super.cleanup();
    }


    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    public void onDropCompleted(GLView source, DragSource.DragInfo dragInfo, boolean dropSuccess, boolean cancelled) {

        // Runs for both successful and cancelled drops, so the source icon always becomes visible
        // again.
        dragInfo.dragView.getContentView().setVisibility(View.VISIBLE);
        if (!cancelled) {

            // The module registered under 9 is cast to DragPreview; the message is sent only while
            // that preview reports itself visible.
            if (((DragPreview) ModuleRegistry.getInstance().getModule(
                    9))
                    .isPreviewVisible()) {

                MessageDispatcher.getInstance().sendMessage(
                        -1,
                        9,
                        1, null);
            }

            DragView dv = dragInfo.dragView;

            if(dv != null){
                dv.remove();
            }
        }
    }

    /**
     * View Action callback.
     */
    @Override
    public void onViewAction(GLView v, int action) {

        // Finishes a click or long press that dispatchToIcon took, using the same codes 100 and
        // 101. Each branch runs only while its pending flag is set and clears it afterwards, so
        // each action runs once.
        if(smartMenu != null && smartMenu.isVisible()) {

            smartMenu.dismiss(4, false); //关闭菜单

        }
        
        else {
            if (v != null && action == 100 && TouchAnimationManager.getInstance().isPendingDrop()) {

                launchItem(v);
                TouchAnimationManager.getInstance().setPendingDrop(false);

            }

            if (v != null && action == 101 && TouchAnimationManager.getInstance().isMoving()) {

                startDrag(v);
                TouchAnimationManager.getInstance().setMoving(false);
            }
        }
    }


    /**
     * The inherited width and height start as MATCH_PARENT and are replaced by cell sizes on the
     * first computePosition call.
     */
    public static class GridLayoutParams extends ViewGroup.MarginLayoutParams {

        private int posX;
        private int posY;

        private int index;


        public void setIndex(int index) {
            this.index = index;
        }

        public GridLayoutParams(int index) {
            super(ViewGroup.MarginLayoutParams.MATCH_PARENT,
                    ViewGroup.MarginLayoutParams.MATCH_PARENT);

            this.index = index;
        }


        /**
         * 将index得到 该子view的布局坐标x,y和它的 width ,height
         */
        public void computePosition(int width, int height, int rowCount,
                                    int columnCount, int index) {

            // Example with a 1080 by 1600 page: cells are 270 by 320. Index 23 gives page 1, slot
            // 3, column 3 and row 0.
            this.index = index;
            this.width = width / columnCount;   //一个格子
            this.height = height / rowCount;

            int page = this.index / (rowCount * columnCount);
            int column = (this.index % (rowCount * columnCount)) % columnCount;
            int row = (this.index % (rowCount * columnCount)) / columnCount;


            // Continuing the example, posX = 1080 + 810 = 1890 and posY = 0. Adding page × width
            // places pages side by side, which drawScreen's translation undoes.
            posX = page * width + column * this.width;
            posY = row * this.height;

        }
    }

    /**
     * 删除所有item
     */
    public void removeAllItems() {

        // Each child is cleaned up before all are removed; the page count is not updated here,
        // which resetItems does afterwards.
        final int count = getChildCount();
        GLView child;

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            child.cleanup();
        }

        removeAllViews();
    }

}
