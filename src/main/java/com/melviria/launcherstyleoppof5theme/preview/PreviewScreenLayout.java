/*
 * Shows one preview tile for each workspace screen plus a trailing add tile, places every tile
 * through a PageLayout controller, and keeps the workspace's screen order in step with the tile
 * order. Each child carries a ScreenLayoutParams whose x, y, width and height the controller fills
 * and onLayout applies as they are; animations write those same fields and request layout on every
 * frame. Dragging a tile reorders the children live in onDragOver, and the drop rebuilds the
 * workspace from the child order through syncWorkspace. New screens are always inserted just
 * before the add tile so that it stays the last child, and x screens pass a version check and an
 * animating flag first. setWorkspace must run before setController and before any add, remove or
 * drag, since those read workspaceView and controller.
 */
package com.melviria.launcherstyleoppof5theme.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Toast;

import com.go.gl.animation.Animation;
import com.go.gl.animation.AnimationSet;
import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.dialog.SimpleTextDialog;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.drag.DragView;
import com.melviria.launcherstyleoppof5theme.common.drag.DropTarget;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.XPackageLoader;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.util.XmlUtils;
import com.melviria.launcherstyleoppof5theme.preview.itemview.PreviewAddItemView;
import com.melviria.launcherstyleoppof5theme.preview.itemview.PreviewScreenItemView;
import com.melviria.launcherstyleoppof5theme.preview.layout.FramedGridLayout;
import com.melviria.launcherstyleoppof5theme.preview.layout.GridLayout2x5;
import com.melviria.launcherstyleoppof5theme.preview.layout.PageLayout;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.LevelTable;

import java.io.File;

import org.xmlpull.v1.XmlPullParser;

/**
 * Serves as drag source, drop target and click and long-click listener for every tile it creates,
 * so tile events and drags all come back to this one object.
 */
public class PreviewScreenLayout extends GLViewGroup implements GLView.OnClickListener, GLView.OnLongClickListener,
        DragController.DragListener, DropTarget, DragSource, PreviewScreenItemView.AnimationListener,
        XScreenView.OnCaptureFinishedListener {

    /**
     * The trailing add tile, created in addAddItemView; it stays null until addItemViews runs with
     * a non-null workspace.
     */
    private PreviewAddItemView addItemView;

    /**
     * The workspace the tiles mirror; the casts to Workspace throughout require it to be one.
     */
    private GLViewGroup workspaceView;

    /**
     * Maps a child index to a frame. It is null until setController or animateToLayout runs, and
     * addScreen, animateAddXScreen, onDragOver and animateReorder dereference it.
     */
    private PageLayout controller;

    private DragController dragController;

    /**
     * Index of the child under the last point checked in onDragOver; it is kept between calls, so
     * a point over no child reuses the previous value.
     */
    private int dropIndex;

    /**
     * Last drag point that passed checkMoved; a 0 in either coordinate counts as no point yet, so
     * the next check always passes.
     */
    private int lastX = 0;
    private int lastY = 0;

    /**
     * True from the start of an x screen add until onScreenChanged runs or the workspace returns
     * no view; addXScreen refuses new requests while it is set.
     */
    private boolean animating;

    public PreviewScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bottom padding becomes the navigation bar height while the other three paddings are
        // kept.
        if (ScreenUtils.isNavigationBarVisible(mContext)) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), ScreenUtils.getNavigationBarHeight(mContext));
        }
    }

    public void setWorkspace(GLViewGroup workspace) {
        workspaceView = workspace;
        // Each call appends a tile for every workspace child plus an add tile, and existing
        // children are not removed first.
        addItemViews(workspaceView);
    }

    /**
     * Places every child at once with no animation, passing the workspace's current screen index
     * together with the child index.
     */
    public void setController(PageLayout layoutController) {
        controller = layoutController;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {

            GLView child = getChildAt(i);
            ScreenLayoutParams params = (ScreenLayoutParams) child.getLayoutParams();
            int currentIndex = ((Workspace) workspaceView).getCurrentScreenIndex();
            controller.layoutChild(i, currentIndex, params);
        }
    }

    /**
     * 动画变化到新的controller
     * 
     * @param layoutController
     * @param action
     *            动画正常结束后执行的Runnable
     */
    public void animateToLayout(PageLayout layoutController, int startAlpha, int endAlpha, int addItemStartAlpha, int addItemEndAlpha,
            final Runnable action) {
        // The field is replaced before the loop, so any later layout call also uses the new
        // controller.
        controller = layoutController;
        int currentIndex = ((Workspace) workspaceView).getCurrentScreenIndex();
        int count = getChildCount();

        for (int i = 0; i < count; i++) {

            final GLView child = getChildAt(i);
            final ScreenLayoutParams oParams = (ScreenLayoutParams) child.getLayoutParams();
            // tParams is only a target for the new frame; the child's own oParams is the object
            // mutated each frame, which onLayout then reads.
            ScreenLayoutParams tParams = new ScreenLayoutParams(i);
            controller.layoutChild(i, currentIndex, tParams);

            final ValueAnimator animator = new ValueAnimator();
            animator.setInterpolator(InterpolatorFactory
                    .getInterpolator(7, 0, new float[] { 0.999999f, 0.0000001f }));
            // Each child gets its own 600 ms animator, all started in the same pass, so they run
            // side by side.
            animator.setFloatValues(0f, 1f);
            animator.setDuration(600);
            animator.setStartDelay(0);

            // The endpoints are copied before the start because the update listener overwrites
            // oParams; for example fromX 100, toX 300 and fraction 0.25 give x = 150.
            final int toX, toY, toW, toH;
            final int fromX, fromY, fromW, fromH;
            toX = tParams.x;
            toY = tParams.y;
            toW = tParams.width;
            toH = tParams.height;
            fromX = oParams.x;
            fromY = oParams.y;
            fromW = oParams.width;
            fromH = oParams.height;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator arg0) {
                    float fraction = (Float) arg0.getAnimatedValue();
                    oParams.x = (int) (fromX + (toX - fromX) * fraction);
                    oParams.y = (int) (fromY + (toY - fromY) * fraction);
                    oParams.width = (int) (fromW + (toW - fromW) * fraction);
                    oParams.height = (int) (fromH + (toH - fromH) * fraction);

                    // Alpha is interpolated the same way and truncated to int; startAlpha 0,
                    // endAlpha 255 and fraction 0.5 give 127.
                    int alpha = (int) (startAlpha + (endAlpha - startAlpha) * fraction);
                    // The add tile uses its own alpha pair, fades its background as well, and is
                    // set invisible only when the truncated alpha is exactly 0.
                    if (child instanceof PreviewAddItemView) {
                        alpha = (int) (addItemStartAlpha + (addItemEndAlpha - addItemStartAlpha) * fraction);
                        ((PreviewAddItemView) child).setAlpha(alpha);
                        Drawable background = child.getBackground();
                        if (background != null) {
                            background.setAlpha(alpha);
                        }
                        if (alpha == 0) {
                            child.setVisibility(INVISIBLE);
                        } else {
                            child.setVisibility(VISIBLE);
                        }
                    } else {
                        child.setAlpha(alpha);
                    }
                    // Requesting layout makes onLayout apply the interpolated frame on this frame.
                    child.requestLayout();
                }
            });
            // Only the last child's animator gets the end listener; all animators share duration
            // and delay, so it ends with the rest. With no children no animator exists and action
            // never runs.
            if (i == count - 1) {
                animator.addListener(new AnimatorListenerAdapter() {
                    // When an animator is cancelled, onAnimationCancel runs before onAnimationEnd,
                    // so this flag keeps action from running after a cancel.
                    boolean cancelled = false;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled && action != null) {
                            action.run();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }
                });
            }
            animator.start();
        }
    }

    /**
     * 为workspace的每一屏创建预览item，最后添加“添加”item
     * 
     * @param workspace
     */
    public void addItemViews(GLViewGroup workspace) {

        // With a null workspace nothing is added, not even the add tile.
        if (workspace != null) {
            int count = workspace.getChildCount();
            for (int i = 0; i < count; i++) {
                GLView child = workspace.getChildAt(i);
                PreviewScreenItemView itemView = new PreviewScreenItemView(getContext(), null);
                // The params index is the workspace child index, which equals the preview child
                // index only when the preview had no children before this call.
                itemView.setLayoutParams(new ScreenLayoutParams(i));
                itemView.setItemView(child);
                itemView.setOnLongClickListener(this);
                itemView.setOnClickListener(this);
                itemView.setAnimationListener(this);
                // The instanceof test already excludes null; tiles for screens without a
                // ScreenInfo tag keep their default home flag.
                if (child.getTag() != null && child.getTag() instanceof ScreenInfo) {
                    ScreenInfo info = (ScreenInfo) child.getTag();
                    itemView.setHomeHit(info.getHomeScreenFlag());
                }
                addView(itemView);
            }
            // The add tile is appended after all tiles, with params index equal to the tile count.
            addAddItemView();
        }
    }

    public void addScreen() {

        // 限制最多9个屏幕
        if (workspaceView != null && workspaceView.getChildCount() < 9) {
            GLView childView = (GLView) ((Workspace) workspaceView).addCellView();
            childView.setVisibility(GLView.INVISIBLE);
            PreviewScreenItemView itemView = new PreviewScreenItemView(getContext(), null);

            // The new tile takes the add tile's current index; with 3 tiles plus the add tile
            // there are 4 children, so index is 3, and after the swap below the new tile is child
            // 3 and the add tile child 4.
            int index = getChildCount() - 1;
            ScreenLayoutParams params = new ScreenLayoutParams(index);
            itemView.setLayoutParams(params);
            controller.layoutChild(index, params);

            itemView.setItemView(childView);
            itemView.setAlpha(255);
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setAnimationListener(this);

            // 先移除addItemView.然后将新项加到addItemView之前，最后再添加addItemView
            removeView(addItemView);
            addView(itemView);
            addView(addItemView);

            if (((Preview) ModuleRegistry.getInstance().getModule(12)).getPreviewState() == 0
                    || ((Preview) ModuleRegistry.getInstance().getModule(12)).getPreviewState() != 1) {
            }
        }
    }

    public void removeScreen(PreviewScreenItemView child) {

        // 最少要有一个屏幕
        if (getChildCount() > 2) {
            removeView(child);

            // 默认设置第一个为主屏
            // Child 0 is the left page's item, which stays first, so the first screen is child 1.
            if (child.isHomeHit() && getChildAt(1) instanceof PreviewScreenItemView) {
                ((PreviewScreenItemView) getChildAt(1)).setHomeHit(true);
                if (((Preview) ModuleRegistry.getInstance().getModule(12)).getPreviewState() == 0
                        || ((Preview) ModuleRegistry.getInstance().getModule(12)).getPreviewState() != 1) {
                }
            }

            // Runs after removeView so the remaining children slide from their old frames into the
            // slots of their new indices.
            animateReorder();

            // The backing workspace screen is removed only after the tile, using removeViewAndData
            // with true, and the tile is cleaned up last.
            GLView itemView = child.getItemView();

            // remove屏幕
            if (workspaceView instanceof Workspace) {
                ((Workspace) workspaceView).removeViewAndData(itemView, true);
            }
            child.cleanup();
        } else {
            Toast.makeText(getContext(), R.string.min_screen_count, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The add tile's params index is the child count before it is added, which is its own index.
     */
    private void addAddItemView() {
        addItemView = new PreviewAddItemView(getContext(), null);
        // Until a controller lays it out, its width and height are the FILL_PARENT constant and x
        // and y are 0.
        addItemView.setLayoutParams(new ScreenLayoutParams(getChildCount()));

        addView(addItemView);
    }

    /**
     * 添加x屏到预览界面
     * 
     * @param dstX
     *            放大动画起始中心x坐标
     * @param dstY
     *            放大动画起始中心y坐标
     * @param dstW
     *            放大动画起始宽度
     * @param dstH
     *            放大动画起始高度
     * @param xscreenPreInfo
     *            要添加的x屏信息
     */
    public void addXScreen(int dstX, int dstY, int dstW, int dstH, XScreenPreInfo xscreenPreInfo) {
        // While an x screen add is pending, only a toast is shown.
        if (animating) {
            // 添加快速点击提示
            Toast.makeText(getContext(), R.string.x_screen_data_loading, Toast.LENGTH_SHORT).show();
        } else {
            // The add goes ahead here only when no upgrade dialog was shown; if one was, its
            // cancel button starts the add.
            if (!checkXScreenUpgrade(dstX, dstY, dstW, dstH, xscreenPreInfo)) {
                animateAddXScreen(dstX, dstY, dstW, dstH, xscreenPreInfo);
            }
        }

    }

    /**
     * Adds the screen to the workspace, inserts its tile before the add tile, slides the add tile
     * one slot on over 200 ms, and grows the new tile from the given source rectangle into its
     * slot over 600 ms.
     */
    private void animateAddXScreen(final int dstX, final int dstY, final int dstW, final int dstH, final XScreenPreInfo xscreenPreInfo) {
        if (workspaceView == null) {
            return;
        }
        // 限制最多9个屏幕
        if (workspaceView.getChildCount() >= 9) {
            Toast.makeText(getContext(), R.string.max_screen_count, Toast.LENGTH_SHORT).show();
            return;
        }
        // 加载数据的过程
        animating = true;
        GLView screenView = ((Workspace) workspaceView).addXScreen(xscreenPreInfo);

        if (screenView == null) {
            animating = false;
            return;
        }
        Object tag = screenView.getTag();
        long id = -1;
        if (tag instanceof XScreen) {
            id = ((XScreen) tag).getXPkgId();
        }
        if (screenView instanceof XScreenView) {
            ((XScreenView) screenView).setCaptureListener(this);
        }
        // The workspace screen is hidden while its tile is added.
        screenView.setVisibility(GLView.INVISIBLE);
        final PreviewScreenItemView itemView = new PreviewScreenItemView(getContext(), null);
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setAnimationListener(this);

        // Alpha handling stays off during the grow animation and is switched back on in the end
        // listener below.
        itemView.setAlphaEnabled(false);
        itemView.setAlpha(255);

        // Same index rule as in addScreen: the new tile takes the add tile's old slot.
        int index = getChildCount() - 1;
        ScreenLayoutParams params = new ScreenLayoutParams(index);

        itemView.setLayoutParams(params);
        controller.layoutChild(index, params);

        itemView.setItemView(screenView);

        removeView(addItemView);
        addView(itemView);
        addView(addItemView);

        // 计算最终位置
        final int toIndex = indexOfChild(addItemView);
        final ScreenLayoutParams fromParams = (ScreenLayoutParams) addItemView.getLayoutParams();

        final ScreenLayoutParams toParams = new ScreenLayoutParams(toIndex);
        // toIndex is passed as both the child index and the current screen index.
        controller.layoutChild(toIndex, toIndex, toParams);

        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(0f, 1f);
        animator.setDuration(200);

        final int fromX = fromParams.x;
        final int fromY = fromParams.y;
        final int fromW = fromParams.width;
        final int fromH = fromParams.height;
        final int toX = toParams.x;
        final int toY = toParams.y;
        final int toW = toParams.width;
        final int toH = toParams.height;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                float fraction = (Float) arg0.getAnimatedValue();
                // The update writes the add tile's own params, so the add tile itself moves to the
                // next slot.
                fromParams.x = (int) (fromX + (toX - fromX) * fraction);
                fromParams.y = (int) (fromY + (toY - fromY) * fraction);
                fromParams.width = (int) (fromW + (toW - fromW) * fraction);
                fromParams.height = (int) (fromH + (toH - fromH) * fraction);
                addItemView.requestLayout();
            }
        });

        animator.start();

        // The scale starts at the source size relative to the slot; dstW 60 and a slot width 180
        // give scaleX 0.333, growing to 1 about the slot centre.
        float scaleX = (float) dstW / (toParams.width);
        float scaleY = (float) dstH / (toParams.height);
        // The halves use integer division before the float conversion, so a width of 181 gives a
        // pivot of 90.
        float px = toParams.width / 2;
        float py = toParams.height / 2;
        ScaleAnimation scaleAnimator = new ScaleAnimation(scaleX, 1f, scaleY, 1f, px, py);

        // The translation starts at the source centre minus the slot centre and ends at 0; dstX
        // 500 and cX 200 start the tile 300 px to the right.
        int cX = toParams.x + toParams.width / 2;
        int cY = toParams.y + toParams.height / 2;
        TranslateAnimation translateAnimation = new TranslateAnimation(dstX - cX, 0, dstY - cY, 0);

        // true shares the set's interpolator, the overshoot one, so the tile passes its final size
        // and place slightly before settling.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimator);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(600);
        animationSet.setInterpolator(mContext, android.R.anim.overshoot_interpolator);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only alpha is restored here; animating is cleared in onScreenChanged, not when
                // this animation ends.
                itemView.setAlphaEnabled(true);
            }
        });
        itemView.startAnimation(animationSet);
    }

    /**
     * x屏需要更高版本的桌面时弹出升级提示
     * 
     * @return 是否弹出了升级提示
     */
    private boolean checkXScreenUpgrade(final int dstX, final int dstY, final int dstW, final int dstH,
            final XScreenPreInfo xscreenPreInfo) {
        // Stays true only when the upgrade dialog is shown; every other path sets it false so the
        // caller adds the screen at once.
        boolean handled = true;
        File file = new XPackageLoader(getContext()).getXScreenFile(xscreenPreInfo.getXPkgId(), xscreenPreInfo.getXPkgScreenIndex());
        boolean needUpgrade;
        if (file != null) {
            try {
                XmlPullParser parser = XmlUtils.createParserFromFile(file);
                XmlUtils.skipToStartTag(parser);
                // The root tag must be xscreen. A max_xelement_version greater than
                // LevelTable.getMaxLevel() asks for an upgrade: attribute 5 with max level 4 shows
                // the dialog, and a missing attribute reads as 0.
                if ("xscreen".equals(parser.getName())) {
                    needUpgrade = XmlUtils.getIntAttribute(parser, "max_xelement_version", 0) > LevelTable.getMaxLevel();
                } else {
                    needUpgrade = false;
                }
            } catch (Exception e) {
                Logger.error(getClass(), "addXScreenView", "", e);
                needUpgrade = false;
            }
        } else {
            needUpgrade = false;
        }
        if (needUpgrade) {
            final SimpleTextDialog dialog = new SimpleTextDialog(mContext, R.string.xscreen_xelement_upgrate_launcher_title,
                    R.string.xscreen_xelement_upgrate_launcher_tips, R.style.LLDialogTheme_Light);
            dialog.setOkText(R.string.xscreen_xelement_upgrate_launcher_update);
            dialog.setCancelText(R.string.xscreen_xelement_upgrate_launcher_ignore);
            // OK opens the store page for this app's own package and does not add the screen;
            // cancel adds it anyway, with the saved source rectangle.
            dialog.setOptionListener(new BaseOptionDialog.OptionListener() {
                @Override
                public void onOk() {
                    PackageUtils.openMarketForDetail(PreviewScreenLayout.this.getContext(),
                            PreviewScreenLayout.this.getContext().getPackageName());
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    PreviewScreenLayout.this.animateAddXScreen(dstX, dstY, dstW, dstH, xscreenPreInfo);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            GLView child = getChildAt(i);
            ScreenLayoutParams params = (ScreenLayoutParams) child.getLayoutParams();
            int left = params.x;
            int top = params.y;
            int right = params.x + params.width;
            int bottom = params.y + params.height;
            child.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setDragController(DragController dragger) {
        dragController = dragger;
    }

    @Override
    public void onDropCompleted(GLView source, DragSource.DragInfo dragInfo, boolean accessible, boolean tiny) {
    }

    @Override
    public boolean onLongClick(GLView v) {
        // Views that are not screen tiles, such as the add tile, pass this check and can be
        // dragged; screen tiles only when isRemovable is true.
        if (dragController != null) {
            if (!(v instanceof PreviewScreenItemView) || ((PreviewScreenItemView) v).isRemovable()) {
                dragController.startDrag(v, this, null, 0, null, 1.2f);

                if (((Preview) ModuleRegistry.getInstance().getModule(12)).getPreviewState() != 0
                        && ((Preview) ModuleRegistry.getInstance().getModule(12)).getPreviewState() == 1) {
                }
            }
        }
        // Returns true even when no drag starts, so the long click is always used up.
        return true;
    }

    @Override
    public void onDragStart(DropTarget target, Object dragInfo, int action) {
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public boolean isDropEnabled() {
        // Drops are always enabled and, through acceptDrop, always accepted anywhere in this view.
        return true;
    }

    @Override
    public void onDrop(DragSource.DragInfo dragInfo) {
        // On the drop, the content view is shown again and the workspace is rebuilt
        // from the preview order, so reordering done during the drag is kept.
        final GLView contentView = dragInfo.dragView.getContentView();
        Runnable onAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
                contentView.setVisibility(GLView.VISIBLE);
                syncWorkspace();
            }
        };

        // onDragOver has already moved the dragged view to its final slot, so its left and top
        // give the target; the top padding is subtracted before being passed to animateTo.
        int startX = contentView.getLeft();
        int startY = contentView.getTop();

        dragInfo.dragView.animateTo(contentView, 300, startX, startY - getPaddingTop(), onAnimationEndRunnable);
    }

    /**
     * 按预览中的顺序重新填充workspace的屏幕
     */
    public void syncWorkspace() {
        // Empties the workspace, then re-adds each tile's screen in child order, skipping the add
        // tile, and saves the layout after each add; with no tiles the workspace is left empty.
        int count = getChildCount();
        workspaceView.removeAllViews();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) instanceof PreviewScreenItemView) {
                GLView itemView = ((PreviewScreenItemView) getChildAt(i)).getItemView();
                workspaceView.addView(itemView);
                ((Workspace) workspaceView).saveLayout();
            }
        }
    }

    @Override
    public void onDragEnter(DragSource.DragInfo dragInfo) {
    }

    @Override
    public void onDragOver(DragSource.DragInfo dragInfo) {
        DragView dragView = dragInfo.dragView;
        GLView contentView = dragView.getContentView();

        // The thresholds are one eighth of the drag view's size: 240 by 320 gives 30 and 40 px.
        int history = dragView.getWidth() / 8;
        int histoty = dragView.getHeight() / 8;

        if (checkMoved(dragInfo.x, dragInfo.y, history, histoty) == false) {
            return;
        }

        int touchX = dragInfo.x;
        int touchY = dragInfo.y;

        int count = getChildCount();
        // 判断位置先后
        for (int i = 0; i < count; i++) {
            GLView child = getChildAt(i);
            if (touchX > child.getLeft() && touchX < child.getRight() && touchY > child.getTop() && touchY < child.getBottom()) {
                dropIndex = i;
            }
        }

        // The last index is the add tile, so it never becomes a target; with 4 children a
        // dropIndex of 3 returns here.
        if (dropIndex >= count - 1) {
            return;
        }
        GLView tempView = getChildAt(dropIndex);

        // A tile whose isRemovable returns false cannot be displaced, so the drag stops there.
        if (tempView instanceof PreviewScreenItemView) {
            if (!((PreviewScreenItemView) tempView).isRemovable()) {
                return;
            }
        }
        if (indexOfChild(contentView) == dropIndex) {
            return;
        }
        // Moving the dragged view to dropIndex shifts every child between the two indices by one.
        removeView(contentView);
        addView(contentView, dropIndex);

        count = getChildCount();
        // 重新排列位置
        for (int i = 0; i < count; i++) {
            GLView child = getChildAt(i);
            ScreenLayoutParams params = (ScreenLayoutParams) child.getLayoutParams();

            int fromX = params.x;
            int fromY = params.y;

            controller.layoutChild(i, params);

            int offsetX = fromX - params.x;
            int offsetY = fromY - params.y;

            if (offsetX == 0 && offsetY == 0) {
                continue;
            }
            if (child != contentView) {
                TranslateAnimation animation = new TranslateAnimation(offsetX, 0, offsetY, 0);
                animation.setDuration(250);
                child.startAnimation(animation);
            }
        }
    }

    /**
     * Passes when there is no recorded point or when either axis moves strictly more than its
     * threshold, and records the point only on a pass. With lastX 100 and a threshold of 30, x 131
     * passes and is recorded, while x 125 fails and lastX stays 100, so small steps add up.
     */
    public boolean checkMoved(int x, int y, int histoty, int histoty2) {
        boolean ret = false;
        if (lastX == 0 || lastY == 0) {
            ret = true;
        } else {
            if (Math.abs(x - lastX) > histoty || Math.abs(y - lastY) > histoty2) {
                ret = true;
            }
        }

        // 只有移动超过阈值时才更新记录的位置
        if (ret) {
            lastX = x;
            lastY = y;
        }

        return ret;
    }

    @Override
    public void onDragExit(DragSource.DragInfo dragInfo) {
    }

    @Override
    public boolean acceptDrop(DragSource.DragInfo dragInfo) {
        return true;
    }

    @Override
    public void getDropRect(Rect out) {
        // Uses this view's bounds in its parent's coordinates.
        out.left = getLeft();
        out.top = getTop();
        out.right = getRight();
        out.bottom = getBottom();
    }

    /**
     * 删除某屏后，自动用动画重新排列位置
     */
    public void animateReorder() {
        // Recomputes each child's frame from its current index and starts every moved child at its
        // old place with a translation that ends at 0; an old x of 400 and a new x of 200 start
        // the child 200 px right of its new slot.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            GLView child = getChildAt(i);
            ScreenLayoutParams params = (ScreenLayoutParams) child.getLayoutParams();

            int fromX = params.x;
            int fromY = params.y;

            controller.layoutChild(i, params);

            int offsetX = fromX - params.x;
            int offsetY = fromY - params.y;

            if (offsetX == 0 && offsetY == 0) {
                continue;
            }
            TranslateAnimation animation = new TranslateAnimation(offsetX, 0, offsetY, 0);
            animation.setDuration(250);
            child.startAnimation(animation);
        }
    }

    public void resetItemStates() {
        // Clears the home flag on every screen tile; the add tile is skipped.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) instanceof PreviewScreenItemView) {
                ((PreviewScreenItemView) getChildAt(i)).setHomeHit(false);
            }
        }
    }

    @Override
    public void onClick(GLView v) {
        // 切换屏幕
        if (controller != null && controller instanceof FramedGridLayout) {
            if (v != addItemView) {
                ((Workspace) workspaceView).setScreenCount(workspaceView.getChildCount());
                ((Workspace) workspaceView).setCurrentScreen(indexOfChild(v));
                ((Preview) getGLParent()).hidePreview();
            }
        } else if (controller != null && controller instanceof GridLayout2x5) {
            if (v != addItemView) {
                ((Workspace) workspaceView).setScreenCount(workspaceView.getChildCount());
                ((Workspace) workspaceView).setCurrentScreen(indexOfChild(v));
                ((Preview) getGLParent()).hidePreviewDelayed();
            }
        }
    }

    @Override
    public void onAnimationEnd2() {
    }

    /**
     * 是否有正在编辑的item
     */
    public boolean hasEditableItem() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            GLView view = getChildAt(i);
            if (view instanceof PreviewScreenItemView) {
                if (((PreviewScreenItemView) view).dismissDeleteDialog()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Per-tile frame: x and y are offsets inside this layout, read by onLayout together with the
     * inherited width and height.
     */
    public static class ScreenLayoutParams extends ViewGroup.MarginLayoutParams {

        public int x;

        public int y;

        private int index;

        /**
         * Width and height start as the FILL_PARENT constant until setLayout or a direct write
         * sets a real frame.
         */
        public ScreenLayoutParams(int idx) {
            super(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            index = idx;
        }

        /**
         * Sets the index and the whole frame in one call.
         */
        public void setLayout(int width, int height, int l, int t, int index) {
            this.index = index;
            this.width = width;
            this.height = height;
            x = l;
            y = t;
        }

    }

    /**
     * Lets callers see that an x screen add is still pending, the same state that makes addXScreen
     * refuse new requests.
     */
    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void onScreenChanged(GLView screenView) {
        // A screen telling that its content is in place clears the flag and lets addXScreen
        // accept the next request.
        animating = false;
    }
}
