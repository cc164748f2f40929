/*
 * Shows the launcher's visible apps as icons in a 3-row, 4-column paged grid and keeps that grid
 * in step with AppManager through the onLoaded callback. Icon views are built off the UI thread by
 * TaskRunner and added to the grid on the UI thread, after which the page count is passed on
 * through setScreenCount. A tap is acted on only when no fly is running and the scroller is idle;
 * it asks the Workspace module to place the app, then animates the tapped icon toward where the
 * new icon shows inside the adding view's fly target. The animator writes flyingView, flyOffsetX,
 * flyOffsetY and flyScale, and dispatchDraw reads them to draw the moving copy over the grid.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.animator.Animator;
import com.go.gl.animator.AnimatorListenerAdapter;
import com.go.gl.animator.FloatValueAnimator;
import com.go.gl.animator.ValueAnimator;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged grid of the visible app icons. It registers as an AppManager observer in the constructor
 * and unregisters in cleanup. Tapping an icon puts the app on the current screen and animates a copy
 * of it toward the new workspace icon, as shown inside the adding fly target.
 */
public class AppsContentView extends LineContentView implements GLView.OnClickListener, LoadCallback {

    /**
     * Tapped grid icon that dispatchDraw draws a second time, shifted and scaled, while the fly
     * animation runs; null otherwise.
     */
    private GLView flyingView;
    /**
     * Current translation of the flying copy in pixels: deltaX and deltaY times the animated
     * fraction.
     */
    private float flyOffsetX, flyOffsetY;
    /**
     * Scale of the flying copy, going from 1 at the start to the target-to-workspace height ratio
     * at the end.
     */
    private float flyScale;

    /**
     * True from animation start to animation end; while it is set, taps are ignored and
     * dispatchTouchEvent returns false.
     */
    private boolean animating = false;
    /**
     * Most recently created fly animator, exposed through getFlyAnimator and ended early if a new
     * fly starts while it is still running.
     */
    private FloatValueAnimator flyAnimator;

    public AppsContentView(Context context, AttributeSet atts) {
        super(context, atts);
        // Registers before loading so that later add, update and delete notifications reach
        // onLoaded; cleanup removes the registration.
        AppManager.getInstance().addObserver(this);

        // Replaces the LineContentView default of 5 rows, so 12 icons fit on a page.
        rowCount = 3;
        columnCount = 4;

        loadApps();
    }

    /**
     * Reads the visible-app list on the calling thread, then sorts it and builds its views in the
     * background, and adds them on the UI thread in sorted order.
     */
    private void loadApps() {
        final List apps = AppManager.getInstance().getVisibleApps();
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Sorts the list returned by getVisibleApps in place with both sort arguments set
                // to 0. These are the same arguments addItemAt passes to compareAppInfos, so later
                // inserts land in matching order.
                SortUtils.sortAppItems(apps, 0, 0);
                final List<GLView> itemViews = createItemViews(apps);

                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each view is inserted at its position in the sorted list; addItem clamps
                        // an index past the end to the child count.
                        for (int i = 0; i < itemViews.size(); i++) {
                            GLView itemView = itemViews.get(i);
                            addItem(itemView, i);
                        }

                        // The page count is the number of children divided by 12, rounded up; for
                        // example, 25 apps give (25 - 1) / 12 + 1 = 3 pages.
                        setScreenCount(getPageCount());
                    }
                });
            }
        });
    }

    /**
     * Skips entries that are not AppInfo and skips hidden apps; newly installed apps get a red
     * dot. A null list yields an empty list.
     */
    private List<GLView> createItemViews(List apps) {
        List<GLView> itemViews = new ArrayList<GLView>();
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                Object item = apps.get(i);
                if (!(item instanceof AppInfo))
                    continue;
                AppInfo info = (AppInfo) item;
                GLView itemView = null;
                if (!info.isHidden()) {
                    if (info.isNewInstalled()) {
                        itemView = createItemView(info, true);
                    } else {
                        itemView = createItemView(info, false);
                    }
                }
                if (itemView != null) {
                    itemViews.add(itemView);
                }
            }
        }
        return itemViews;
    }

    /**
     * Builds the icon through IconViewFactory and freezes the 3D model when the layout has one. It
     * stores info as the tag so that findItemView and flyToWorkspace can map the view back to its
     * app.
     */
    private GLView createItemView(AppInfo info, boolean isNetInstalled) {
        GLView itemView = null;
        if (info != null) {
            itemView = IconViewFactory.createIconView(getContext(), info, 1);

            IconView iconView = (IconView) itemView.findViewById(R.id.model_icon);
            GLModel3DView iconModel = (GLModel3DView) itemView.findViewById(R.id.model);
            if (iconModel != null) {
                iconModel.setStaticMode(true);
            }
            // The red dot is set only when it is needed, so a fresh view keeps its default state
            // otherwise.
            if (isNetInstalled) {
                iconView.setRedDotVisible(isNetInstalled);
            }
            iconView.setIcon(info.getGLIcon());
            iconView.setTitle(info.getTitle());
            itemView.setTag(info);

            itemView.setOnClickListener(this);
        }
        return itemView;
    }

    /**
     * Matches the tag by reference, not equals, so only the AppInfo object that built the view is
     * found; returns null when nothing matches.
     */
    public GLView findItemView(AppInfo info) {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            GLView childView = getChildAt(i);
            Object tag = childView.getTag();

            if (tag != null && tag == info) {
                return childView;
            }
        }

        return null;
    }

    /**
     * Taps are dropped while a fly animates or while the pager is still scrolling.
     */
    @Override
    public void onClick(GLView view) {
        if (animating) {
            return;
        }

        if (scroller.isFinished()) {
            flyToWorkspace(view);
        }
    }

    /**
     * Nothing flies when the current screen has no room for the app. The new workspace icon stays
     * invisible until the animation ends.
     */
    private void flyToWorkspace(final GLView item) {
        Object tag = item.getTag();
        if (tag == null || !(tag instanceof AppInfo)) {
            return;
        }

        final AppInfo info = (AppInfo) tag;
        // Clears the new-installed flag and any red dot; the UPDATE notification lets observers
        // refresh this app, and onLoaded in this view is one of them.
        info.setNewInstalled(false);

        IconView iconView = (IconView) item.findViewById(R.id.model_icon);
        if (iconView.isRedDotVisible()) {
            iconView.setRedDotVisible(false);
            List<Object> l = new ArrayList<Object>(1);
            l.add(info);
            AppManager.getInstance().notifyObservers(ActionType.UPDATE,l);
        }

        ModuleRegistry registry = ModuleRegistry.getInstance();
        final
        Workspace workspace = (Workspace) registry.getModule(1);
        // The app goes onto the current screen; a full screen takes nothing.
        final
        GLView itemView = workspace.addItemToScreen(info);
        if (itemView == null) {
            return;
        }
        itemView.setVisibility(View.INVISIBLE);

        // The polling runnable below fills this with the new workspace icon's global bounds before
        // the fly runnable reads it.
        final Rect startRect = new Rect();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AddingView adding = (AddingView) ModuleRegistry.getInstance().getModule(8);
                GLView targetView = adding.getFlyTarget();
                Rect target = new Rect();
                targetView.getGlobalVisibleRect(target);
                // Ratio of the fly target's height to the workspace height. It maps workspace
                // coordinates into the target and is also the final scale; for example, a 400 px
                // target over a 1600 px workspace gives 0.25.
                float scale = (float) target.height() / workspace.getHeight();

                Rect itemRect = new Rect();
                item.getGlobalVisibleRect(itemRect);
                int itemX = itemRect.left + itemRect.width() / 2;
                int itemY = itemRect.top + itemRect.height() / 2;
                // Center of the new icon, scaled into the fly target and shifted by the target's
                // top-left corner. A center of (200, 300) at scale 0.25, with target left 40 and
                // top 500, gives (90, 575).
                int targetX = (int) ((startRect.left + startRect.width() / 2) * scale) + target.left;
                int targetY = (int) ((startRect.top + startRect.height() / 2) * scale) + target.top;

                // Distance from the tapped icon's center to that point; dispatchDraw moves the
                // copy by a fraction of it on each frame.
                final int deltaX = targetX - itemX;
                final int deltaY = targetY - itemY;
                if (flyAnimator != null && flyAnimator.isRunning()) {
                    flyAnimator.end();
                }
                flyAnimator = new FloatValueAnimator();
                flyAnimator.setValues(0, 1);
                flyAnimator.setDuration(320);
                flyAnimator.setInterpolator(InterpolatorFactory.getInterpolator(5));
                final float scaleFinal = scale;
                flyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator a) {
                        FloatValueAnimator animator = (FloatValueAnimator) a;
                        // At fraction f the copy is offset by f times the delta and scaled from 1
                        // toward scaleFinal; halfway through with scale 0.25 this gives 1 - 0.75 *
                        // 0.5 = 0.625.
                        flyOffsetX = deltaX * animator.getAnimatedValue();
                        flyOffsetY = deltaY * animator.getAnimatedValue();
                        flyScale = 1 - (1 - scaleFinal) * animator.getAnimatedValue();
                        // The redraw runs dispatchDraw, which reads the values just set.
                        invalidate();
                    }
                });
                flyAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // These are set here and cleared in onAnimationEnd, which brackets the
                        // window in which taps and touches are refused.
                        animating = true;
                        flyingView = item;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The real workspace icon is revealed only once the copy has arrived.
                        itemView.setVisibility(View.VISIBLE);
                        flyingView = null;
                        animating = false;
                    }
                });

                flyAnimator.start();
            }
        };

        // Wait until the workspace view is laid out and visible before starting the animation.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Retries every 20 ms until getGlobalVisibleRect reports a visible area. On
                // success, startRect holds the global bounds that the fly runnable scales.
                if (itemView.getGlobalVisibleRect(startRect)) {
                    runnable.run();
                } else {
                    postDelayed(this, 20);
                }
            }
        }, 0);
    }

    @Override
    public void removeView(GLView view) {
        super.removeView(view);
    }

    /**
     * Unregisters from AppManager before the superclass cleanup, which balances the registration
     * in the constructor.
     */
    @Override
    public void cleanup() {
        AppManager.getInstance().removeObserver(this);
        super.cleanup();
    }

    /**
     * Draws the grid first, then draws the flying copy on top at its layout position plus the
     * animated offset, scaled around its own center.
     */
    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        super.dispatchDraw(canvas);

        if (flyingView != null) {
            canvas.save();
            canvas.translate(flyingView.getLeft() + flyOffsetX, flyingView.getTop() + flyOffsetY);
            canvas.scale(flyScale, flyScale, flyingView.getWidth() / 2, flyingView.getHeight() / 2);
            flyingView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Every event is still passed to the superclass; the return value reports it as unhandled only
     * while a fly animates.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);

        if (ev.getAction() != MotionEvent.ACTION_CANCEL && ev.getAction() == MotionEvent.ACTION_UP) {
        }

        return animating ? false : true;
    }

    public FloatValueAnimator getFlyAnimator() {
        return flyAnimator;
    }

    /**
     * Routes AppManager notifications to the matching handler; other action types are ignored.
     */
    @Override
    public void onLoaded(Request request, ActionType actionType, List objects) {
        if (actionType == ActionType.UPDATE) {
            updateItems(objects);
        } else if (actionType == ActionType.DELETE) {
            removeItems(objects);
        } else if (actionType == ActionType.ADD) {
            addItems(objects);
        }
    }

    /**
     * Only entries with state 1 are added. addItemAt inserts asynchronously and sets the page
     * count again itself, so the count set here can lag behind.
     */
    private void addItems(List objects) {
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                Object object = objects.get(i);
                if (!(object instanceof AppInfo))
                    continue;

                AppInfo info = (AppInfo) object;
                if (info.getState() == 1) {
                    addItemAt(info);
                }
            }

            setScreenCount(getPageCount());
        }
    }

    /**
     * Inserts before the first child that sorts after info, or appends when none does. View
     * creation runs in the background, and the search and the insert run on the UI thread.
     */
    private void addItemAt(final AppInfo info) {
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Always marked as newly installed, so an app inserted this way shows the red dot.
                final GLView itemView = createItemView(info, true);

                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int index = AppsContentView.this.getChildCount();
                        int count = AppsContentView.this.getChildCount();

                        // Find the sorted position of the new item.
                        for (int i = 0; i < count; i++) {
                            GLView v = getChildAt(i);
                            Object tag = v.getTag();
                            if (tag == null || !(tag instanceof AppInfo))
                                continue;

                            AppInfo ai = (AppInfo) tag;
                            // Uses the same 0, 0 sort arguments as loadApps; a negative result
                            // means info sorts before ai, so it is inserted at that child's index.
                            int r = SortUtils.compareAppInfos(info, ai, 0, 0);
                            if (r < 0) {
                                index = i;
                                break;
                            }
                        }

                        final int childPos = index > getChildCount() ? getChildCount() : index;
                        addItem(itemView, childPos);
                        setScreenCount(getPageCount());
                    }
                });
            }
        });
    }

    /**
     * Collects the matching views first, then removes them and calls cleanup on each after the
     * scan. Apps with no view are skipped, and a null list still resets the page count.
     */
    private void removeItems(List objects) {
        List<GLView> itemViews = new ArrayList<GLView>();
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                Object object = objects.get(i);
                if (!(object instanceof AppInfo))
                    continue;

                AppInfo info = (AppInfo) object;
                GLView itemView = findItemView(info);
                if (itemView != null) {
                    itemViews.add(itemView);
                }
            }

        }

        for (GLView itemView : itemViews) {
            removeView(itemView);
            itemView.cleanup();
        }

        setScreenCount(getPageCount());
    }

    private void updateItems(List objects) {
        // Update, add or remove items according to their state.
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                Object object = objects.get(i);
                if (!(object instanceof AppInfo))
                    continue;

                AppInfo info = (AppInfo) object;
                GLView v = findItemView(info);
                // State 1 keeps the icon or adds it in sorted order through addItemAt; any other
                // state removes an existing view.
                if (info.getState() == 1) {
                    if (v != null) {
                        IconView iconView = (IconView) v.findViewById(R.id.model_icon);
                        // Icon, red dot and title are refreshed in place, so the view keeps its
                        // grid position even when its title changes.
                        iconView.setIcon(info.getGLIcon());
                        if (info.isNewInstalled()) {
                            iconView.setRedDotVisible(true);
                        } else {
                            iconView.setRedDotVisible(false);
                        }
                        iconView.setTitle(info.getTitle());
                    } else {
                        addItemAt(info);
                    }
                } else {
                    if (v != null) {
                        removeView(v);
                        v.cleanup();
                    }
                }
            }

            setScreenCount(getPageCount());
        }
    }
}
