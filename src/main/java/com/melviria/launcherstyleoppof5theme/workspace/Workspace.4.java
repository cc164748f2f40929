package com.melviria.launcherstyleoppof5theme.workspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.TouchAnimationManager;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallbackA;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.ThemeLoadListener;
import com.melviria.launcherstyleoppof5theme.common.d.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.drag.DropTarget;
import com.melviria.launcherstyleoppof5theme.common.i.GestureDetector2;
import com.melviria.launcherstyleoppof5theme.common.i.GestureListener;
import com.melviria.launcherstyleoppof5theme.common.i.PointerSnapshot;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;
import com.melviria.launcherstyleoppof5theme.common.guide.GLGuideDemoView;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.h.GestureType;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.WidgetUtils;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.common.views.GLWidgetView;
import com.melviria.launcherstyleoppof5theme.common.views.appwidget.WidgetAdView;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayout;
import com.melviria.launcherstyleoppof5theme.common.wallpaper.WallpaperController;
import com.melviria.launcherstyleoppof5theme.settings.action.GesturesActioner;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;
import com.melviria.launcherstyleoppof5theme.update.UpdateVersionIntroductionView;
import com.melviria.launcherstyleoppof5theme.workspace.menu.MenuFactory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import java.util.HashMap;

public class Workspace extends ScreenScrollerGroup
        implements GLView.OnClickListener, GLView.OnLongClickListener,
        DragController.DragListener, DropTarget, DragSource,
        IconViewActionListener, MetaballMenu.MenuListener, GestureListener,
        LoadCallback, ActionCallbackA, CountingHandler,
        CountProvider, ThemeLoadListener {

    /**
     * Cell items wait here for a widget view, keyed by the appWidgetId allocated in
     * restoreWidgetView.
     */
    HashMap<Integer,ScreenItem> pendingCellItems;

    /**
     * Hosted-view attrs wait here, keyed by the appWidgetId allocated in restoreHostedWidget.
     */
    HashMap<Integer,XScreenItem> dataById;

    private GLView pendingView;

    private boolean editMode = false;

    private WallpaperController scrollAnimator;
    private DragController dragController;

    private int activePointerId;

    private boolean dragging;

    private GLView lastTouchView;

    private Runnable pendingRunnable;

    private boolean fadeInRunning;

    private boolean fadeOutRunning;

    private GestureDetector2 clickHandler;

    // Runs the configured long-press gesture action when no blocking module is visible.
    class LongClickHandler implements GLView.OnLongClickListener {
        @Override
        public boolean onLongClick(GLView view) {
            UsageReporter.reportLongClick();
            if (Logger.isDebug()) {
                Logger.log(getClass(), "onLongClick", null);
            }
            CountProvider module = ModuleRegistry.getInstance().getModule(11);
            // A long press is skipped while module 11 is visible or edit mode is on. A missing
            // module counts as not visible.
            if ((module == null || ((GLView) module).getVisibility() != View.VISIBLE) && !editMode) {
                String gesture = "pref_gestures_long_click";
                String value = GesturesActioner.getAction(gesture);
                GesturesActioner.applyAction(getContext(), gesture, value);
                gestureType = GestureType.LONG_CLICK;
                performHapticFeedback(0);
            }
            // This always returns false, so the long click is never reported as consumed.
            return false;
        }
    }

    /**
     * This rebuilds a widget for a cell item. When the provider is installed, or on API levels
     * below 16, the old view is removed, a new widget id is allocated and a new view is put into
     * the item's saved cell and span. Otherwise it opens the market page for the package and, for
     * non-ad items, swaps in an ad view. Items that are not AppWidgetInfo are ignored.
     */
    private void restoreWidgetView(ScreenItem tag,GLView view) {
        ItemInfo i = tag.getItemInfo();
        if(null != i && i instanceof AppWidgetInfo){
            CellLayout cellLayout = getCellLayoutForItem(tag);
            AppWidgetInfo awi = (AppWidgetInfo)i;
            if (WidgetUtils.hasWidgetProvider(getContext(),awi.getComponentName())) {
                cellLayout.removeView(view);
                // lastTouchView points to the removed view until the new one is placed. It stays
                // set if createWidgetView returns null.
                lastTouchView = view;
                int appWidgetId = LauncherApplication.getInstance().getModel().getAppWidgetHost().allocateAppWidgetId();
                awi.setId(appWidgetId);
                GLView widgetView = createWidgetView(appWidgetId,awi.getComponentName(),0L);
                if (widgetView != null) {
                    widgetView.setTag(tag);
                    widgetView.setOnLongClickListener(this);
                    widgetView.setOnClickListener(this);
                    cellLayout.addToCellIfFree(tag.getCellX(),tag.getCellY(),widgetView,tag.getSpanX(),tag.getSpanY());
                    lastTouchView = null;
                    tag.setAd(false);
                    ScreenItemManager2.getInstance().updateAppWidgetInfo(tag);
                } else {
                    // The item waits under the newly allocated id, and the id stays set on its
                    // AppWidgetInfo.
                    pendingCellItems.put(appWidgetId,tag);
                }
            } else if(tag.isAd()){//广告
                // pkgName is null when the component name is missing, and it is passed on as null.
                String pkgName = awi.getComponentName()!=null?awi.getComponentName().getPackageName():null;
                PackageUtils.openMarketForDetail(LauncherApplication.getInstance(),pkgName);
            } else if(Build.VERSION.SDK_INT < 16){
                cellLayout.removeView(view);
                lastTouchView = view;
                int appWidgetId = LauncherApplication.getInstance().getModel().getAppWidgetHost().allocateAppWidgetId();
                awi.setId(appWidgetId);
                GLView widgetView = createWidgetView(appWidgetId,awi.getComponentName(),0L);
                if (widgetView != null) {
                    widgetView.setTag(tag);
                    widgetView.setOnLongClickListener(this);
                    widgetView.setOnClickListener(this);
                    cellLayout.addToCellIfFree(tag.getCellX(),tag.getCellY(),widgetView,tag.getSpanX(),tag.getSpanY());
                    lastTouchView = null;
                    tag.setAd(false);
                    ScreenItemManager2.getInstance().updateAppWidgetInfo(tag);
                } else {
                    pendingCellItems.put(appWidgetId,tag);
                }
            } else {
                String pkgName = awi.getComponentName()!=null?awi.getComponentName().getPackageName():null;
                PackageUtils.openMarketForDetail(LauncherApplication.getInstance(),pkgName);
                WidgetAdView w = (WidgetAdView)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.appwidget_adview,null,false);
                w.setNeedDown(true);
                ((GLWidgetView)view).setView(w, null);
            }
        }
    }
    

    /**
     * This does the same as restoreWidgetView for hosted views on an XScreenView. The
     * provider-present path updates the stored widget info, while the API level below 16 path adds
     * the item as a new screen item.
     */
    private void restoreHostedWidget(HostedViewInfo h,GLView view) {
        ItemInfo i = h.attrs.getItemInfo();
        if(null != i && i instanceof AppWidgetInfo){
            AppWidgetInfo awi = (AppWidgetInfo)i;
            if (WidgetUtils.hasWidgetProvider(getContext(),awi.getComponentName())) {
                int appWidgetId = LauncherApplication.getInstance().getModel().getAppWidgetHost().allocateAppWidgetId();
                awi.setId(appWidgetId);
                GLView widgetView = createWidgetView(appWidgetId, awi.getComponentName(), 0L);
                if (widgetView != null) {
                    XScreenView screen = (XScreenView) view.getGLParent();
                    // If the view has no parent, nothing is attached, but the widget info is still
                    // updated.
                    if(screen!=null) {
                        screen.attachWidgetView(h, widgetView);
                    }
                    ScreenItemManager.getInstance().updateWidgetInfo(h.attrs);
                } else {
                    // Only one pending view is kept, so a second failure overwrites the first.
                    // dataById, by contrast, holds one entry per allocated id.
                    pendingView = view;
                    dataById.put(appWidgetId,h.attrs);
                }
            } else if (Build.VERSION.SDK_INT < 16) {
                int appWidgetId = LauncherApplication.getInstance().getModel().getAppWidgetHost().allocateAppWidgetId();
                awi.setId(appWidgetId);
                GLView widgetView = createWidgetView(appWidgetId, awi.getComponentName(), 0L);
                if (widgetView != null) {
                    XScreenView screen = (XScreenView) view.getGLParent();
                    if(screen!=null) {
                        screen.attachWidgetView(h, widgetView);
                    }
                    ScreenItemManager.getInstance().addScreenItem(h.attrs);
                } else {
                    pendingView = view;
                    dataById.put(appWidgetId, h.attrs);
                }
            } else {
                String pkgName = awi.getComponentName()!=null?awi.getComponentName().getPackageName():null;
                PackageUtils.openMarketForDetail(LauncherApplication.getInstance(),pkgName);
                WidgetAdView w = (WidgetAdView)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.appwidget_adview,null,false);
                w.setNeedDown(true);
                ((GLWidgetView)view).setView(w, null);
            }
        }
    }

    
    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }
    @Override
    public void onDropCompleted(GLView target, DragSource.DragInfo dragInfo, boolean success, boolean timeout) {
        Log.d("Workspace", "onDropCompleted");
        if(!timeout){
            if(dragInfo.dragView != null) {
                dragInfo.dragView.getContentView().setVisibility(View.VISIBLE);
            }
            dragInfo.dragView.hide();
        }

        // Every drop reaches this point, including timed-out ones, because the tag check comes
        // after the visibility restore.
        Object tag = dragInfo.dragView.getContentView().getTag();
        // A plain XElement stops here, so it gets no message, no layout persist and no menu.
        // HostedViewInfo is an XElement but still goes on.
        if(tag instanceof XElement && !(tag instanceof HostedViewInfo)) return;

        MessageDispatcher.getInstance().sendMessage(getCount(), 6, 1, null);

        // The layout is persisted after every drop that reaches this point, whether success is
        // true or false.
        LauncherApplication.getInstance().getModel().persistLayout();

        GLView currentScreenView = getCurrentScreenView();
        if((currentScreenView instanceof XScreenView)) {
            ((XScreenView)currentScreenView).clearTouchState();
        }

        double length = Math.sqrt(Math.pow(dragInfo.startX - dragInfo.endX, 2) + Math.pow(dragInfo.startY - dragInfo.endY, 2));
        // The drag distance is truncated to int before the test, so under 30 pixels counts as a
        // tap-like drop that opens the item menu, and anything else pops the top cover. Example:
        // start (100,100), end (118,124) gives sqrt(324+576) = 30, which is not under 30, so
        // popTop runs.
        if(((int)length) < 30) {
            GLView view = dragInfo.dragView.getContentView();
            showItemMenu(view);
            UsageReporter.reportPreview(getCurrentScreenView(),view);
        } else {
            GLTopCoverView.popTop();
        }

    }
    private void showItemMenu(GLView view) {
        Object viewTag = view.getTag();
        if(viewTag != null) {
            ItemInfo info = null;
            if(viewTag instanceof ScreenItem) {
                info = ((ScreenItem)viewTag).getItemInfo();
            } else if(viewTag instanceof XElement) {
                info = ((XElement)viewTag).attrs.getItemInfo();
            }
            // Widgets send one extra message carrying the view before the menu request.
            if(info != null && info instanceof AppWidgetInfo) {
                Message message = new Message();
                message.obj = view;
                MessageDispatcher.getInstance().sendMessage(-1, 20, 0, message);
            }
        }
        MetaballMenu.ItemProvider itemProvider = MenuFactory.createMenu(view);
        // When MenuFactory returns null, no menu message is sent.
        if(itemProvider != null) {
            MetaballMenu.MenuArguments menuArgs = new MetaballMenu.MenuArguments();
            menuArgs.setView(view);
            menuArgs.setItemProvider(itemProvider);
            menuArgs.setListener(this);
            Message message = new Message();
            Bundle data = new Bundle();
            // The menu anchor is the view's centre in its parent's coordinates. Example: left 40
            // and width 100 give x = 90.
            data.putInt("x", view.getLeft()+view.getWidth()/2);
            data.putInt("y", view.getTop()+view.getHeight()/2);
            message.setData(data);
            message.obj = menuArgs;
            MessageDispatcher.getInstance().sendMessage(getCount(), 14, 0, message);
        }
    }
    
    public GLView getCurrentScreenView() {
        return getChildAt(screenScroller.getCurrentScreen());
    }

    private boolean isBeyondTouchSlop(float dx,float dy) {
        int slop = getTouchSlop();
        // The test is strict on either axis, so a move of exactly the slop is not beyond it.
        return (Math.abs(dx) > slop || Math.abs(dy) > slop);
    }

    @Override
    public boolean onGesturePoint(PointerSnapshot snapshot, float x, float y) {
        return false;
    }

    @Override
    public boolean onScrollGesture(PointerSnapshot snapshot, float startX, float startY, int actionMasked) {
        return false;
    }

    @Override
    public boolean onTwoPointGesture(PointerSnapshot snapshot, float distance, float startDis, float c_startX, float c_startY, float c_endX, float c_endY, float d_xx) {
        boolean flag = false;
        if(!editMode && (gestureType == GestureType.RESET || gestureType == GestureType.MULTI_TOUCH)) {
            // A pinch needs both a near-zero horizontal drift (|d_xx| < 15) and distance < 0.85.
            // Example: 0.80 triggers and 0.90 does not.
            if(Math.abs(d_xx) < 15.0f && distance < 0.85f) {
                if(Logger.isDebug()) {
                    Logger.log(getClass(), "onScale", "on multi scale");
                }
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putBoolean("with_animation", false);
                msg.setData(data);
                MessageDispatcher.getInstance().sendMessage(-1, 1, 1, msg);
                MessageDispatcher.getInstance().sendMessage(-1, 3, 1, null);
                MessageDispatcher.getInstance().sendMessage(-1, 12, 0, null);
                // MULTI_SCALE blocks this branch until gestureType goes back to RESET or
                // MULTI_TOUCH.
                gestureType = GestureType.MULTI_SCALE;
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public boolean onGesture(PointerSnapshot snapshot) {
        boolean flag = false;
        // The report runs on every call, even in edit mode or when no action follows.
        UsageReporter.reportDesktopChange();
        if(!editMode) {
            if(!TouchAnimationManager.getInstance().isPendingDrop()) {
                // The double-tap action runs only from the RESET state, and then gestureType moves
                // to DOUBLE_TAP.
                if(gestureType == GestureType.RESET) {
                    if(Logger.isDebug()) {
                        Logger.log(this.getClass(), "onDoubleTap", "on double tap");
                    }

                    String gesture = "pref_gestures_double_click";
                    String value = GesturesActioner.getAction(gesture);
                    GesturesActioner.applyAction(this.mContext, gesture, value);
                    gestureType = GestureType.DOUBLE_TAP;
                    flag = true;
                }
            }
        }
        return flag;
    }
    
    public GestureType getGestureState2() {
        return gestureType;
    }

    @Override
    public int getCount() {
        // This constant is also the first argument of the sendMessage calls in this class.
        return 1;
    }

    @Override
    public boolean handleMessage(int target,int message,Message msg) {
        switch(message) {
            case 23:
                gotoDefaultScreen();
                break;
            case 0:
                boolean withAnimation = true;
                if(msg != null) {
                    // The value defaults to true when there is no message or no with_animation
                    // key.
                    withAnimation = msg.getData().getBoolean("with_animation",true);
                }
                fadeInChildren(withAnimation);
                break;
            case 1:
                boolean withAni = true;
                if(msg != null) {
                    withAni = msg.getData().getBoolean("with_animation", true);
                }
                fadeOutChildren(withAni);
                break;
            case 3:
                Drawable background = scrollAnimator.getDrawable();
                screenScroller.setBackground(background);
                break;
            case 21://edit mode
                editMode = true;
                // Touch dispatch and touch animations stay off for the whole of edit mode. Case 22
                // turns both back on.
                setDispatchTouchEventEnabled2(false);
                TouchAnimationManager.getInstance().setEnabled(false);
                // activePointerId holds the screen index at the moment edit mode begins. Case 22
                // scrolls back to it over 300 ms.
                activePointerId = getCurrentScreenIndex();
                for(int i = 0; i < getChildCount();i++){
                    GLView child = getChildAt(i);
                    if(child instanceof XScreenView){
                        XScreenView xv = (XScreenView)child;
                        xv.setEditMode(true);
                    }
                }
                break;
            case 22://edit mode
                editMode = false;
                setDispatchTouchEventEnabled2(true);
                TouchAnimationManager.getInstance().setEnabled(true);
                screenScroller.gotoScreen(activePointerId,300,true);
                for(int i = 0; i < getChildCount();i++){
                    GLView child = getChildAt(i);
                    if(child instanceof XScreenView){
                        XScreenView xv = (XScreenView)child;
                        xv.setEditMode(false);
                    }
                }
                break;
            case 36:
                GLView cscv = getCurrentScreenView();
                if((cscv instanceof XScreenView)) {
                    // This case reads msg.obj without a null check, so it needs a non-null msg. A
                    // ResolveInfo is added as an app. Any other object, including null, goes to
                    // the current screen's onEditResult.
                    if(msg.obj != null) {
                        if(msg.obj instanceof ResolveInfo) {
                            LauncherApplication.getInstance().getModel().addAppItem(((ResolveInfo)msg.obj));
                        } else {
                            ((XScreenView)cscv).onEditResult(msg.obj);
                        }
                    } else {
                        ((XScreenView)cscv).onEditResult(msg.obj);
                    }
                }
                break;
            case 30:
                for (int i = 0, count = getChildCount();i<count;i++) {
                    GLView v = getChildAt(i);
                    if (v instanceof XScreenView) {
                        ((XScreenView) v).updateOccupiedCells();
                    }
                }
                break;
            case 48:
                refreshIconsAndWidgets();
                break;
            case 51:
                if (getCurrentScreenView() instanceof XScreenView) {
                    // msg must be non-null and msg.obj must be an XElement, or the cast fails.
                    // Nothing happens unless the current screen is an XScreenView.
                    XElement attr = (XElement)msg.obj;
                    XScreenView s = (XScreenView)getCurrentScreenView();
                    s.setDraggedElement(attr);
                    Message m = Message.obtain();
                    m.arg1 = 1;
                    m.obj = attr.getSource();
                    MessageDispatcher.getInstance().sendMessage(1,19,0,m);
                }
                break;
        }
        // This always returns false, whichever case ran.
        return false;
    }
    
    private void fadeInChildren(boolean withAnimation) {
        if(withAnimation) {
            // While a fade-in is running, further animated requests are dropped, not queued. The
            // flag is cleared in onAnimationEnd, which Android also calls after cancel.
            if(!fadeInRunning) {
                fadeInRunning = true;
                ValueAnimator anim = new ValueAnimator();
                anim.setFloatValues(0, 1f);
                anim.setStartDelay(100);
                anim.setDuration(350);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // This maps the animated fraction 0..1 onto alpha 0..255, truncating.
                        // Example: a fraction of 0.5 gives 127.5, which becomes 127.
                        int alpha = (int)(0 + ((Float) animation.getAnimatedValue()) * (255 - 0));
                        // The animator is cancelled once the workspace has no parent, but this
                        // frame's alpha is still applied below.
                        if (Workspace.this.getGLParent() == null) {
                            animation.cancel();
                        }
                        setAlpha(alpha);
                    }
                });
                anim.addListener(new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Children become visible only when the animator starts, after the 100 ms
                        // delay, so they appear as alpha rises from 0.
                        for(int i = 0, count = getChildCount();i < count;i++) {
                            getChildAt(i).setVisibility(View.VISIBLE);
                        }
                    }
                    
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadeInRunning = false;
                    }
                });
                anim.start();
            }
        } else {
            // The immediate path does not touch fadeInRunning, so a fade-in animator that is still
            // running keeps overwriting alpha.
            setAlpha(255);
            for(int i = 0, count = getChildCount();i < count;i++) {
                getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void fadeOutChildren(boolean withAnimation) {
        if(withAnimation) {
            if(!fadeOutRunning) {
                fadeOutRunning = true;
                ValueAnimator anim = new ValueAnimator();
                anim.setFloatValues(0f, 1f);
                anim.setDuration(350);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // This maps the fraction 0..1 onto alpha 255..0. Example: a fraction of
                        // 0.5 gives 255 - 127.5 = 127.5, which becomes 127.
                        int alpha = (int)(255 + ((Float) animation.getAnimatedValue() * (0 - 255)));
                        if(Workspace.this.getGLParent() == null) {
                            animation.cancel();
                        }
                        setAlpha(alpha);
                    }
                });
                anim.addListener(new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Children are hidden only once the fade finishes or is cancelled.
                        for(int i = 0, count = getChildCount();i < count;i++) {
                            getChildAt(i).setVisibility(View.INVISIBLE);
                            fadeOutRunning = false;
                        }
                    }
                });
                anim.start();
            }
        } else {
            // The immediate fade-out hides the children but leaves the workspace alpha unchanged.
            for(int i = 0, count = getChildCount(); i < count; i++) {
                getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showEditModeGuide(){
        // Both preferences default to false, so the guide stays hidden until the update flag is
        // set. It also needs module 18 to be present and its guide not already shown.
        boolean needShowEditmodeGuide = Preferences.getInstance(mContext).getBoolean("key_version_updata_guide_editmode",false);
        boolean isEditTapped = Preferences.getInstance(mContext).getBoolean("key_guide_editmode_tapped",false);
        UpdateVersionIntroductionView updateVersionIntroductionView = (UpdateVersionIntroductionView) ModuleRegistry.getInstance().getModule(18);
        if(updateVersionIntroductionView != null){
            Log.d("GuideLog","needShowEdit:"+needShowEditmodeGuide+", isEditTapped:"+isEditTapped+", isShow:"+updateVersionIntroductionView.isGuideShown());
            if(needShowEditmodeGuide && !isEditTapped){
                if(!updateVersionIntroductionView.isGuideShown()){
                    GLGuideDemoView.showGuide(1,true);
                }
            }
        }
    }


}
