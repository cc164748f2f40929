/*
 * Plays a three-phase GL animation over the current workspace screen. First the screen's preview
 * drawable shrinks into a centered position while the preview list slides up. Next a second copy
 * of that drawable flies into its slot in the list. Last, the large preview grows back while the
 * list slides away. startPreview sizes everything in layoutPreviews, fills the list with
 * thumbnails loaded on a background thread, and starts a value animation from 0 to 3. dispatchDraw
 * advances that animation each frame and splits its value into preview and title progress, while
 * drawChild offsets the list; when the value ends, finishAnimation runs on the UI thread, clears
 * state and calls the caller's callback.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.AnimationSet;
import com.go.gl.animation.InterpolatorValueAnimation;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLImageView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.manager.XPackageLoader;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;

import java.util.ArrayList;
import java.util.List;

public class XScreenSavedAnimationPreviewLayout extends GLFrameLayout {

    /**
     * Supplies the current screen's bitmap, which the background loader reuses for that screen's
     * list slot instead of decoding its file.
     */
    XScreenSavedAnimationPreview preview;
    private GLDrawable previewDrawable;
    private GLView previewListLayout; // 预览列表的布局容器
    private GLLinearLayout previewsContainer; // 预览列表的容器
    /**
     * The screen whose size and tag drive layoutPreviews; startPreview sets it and it is cleared
     * when the animation finishes.
     */
    private GLView workspaceScreen;
    /**
     * The list slot showing the current screen; it shrinks and fades once the title flight begins,
     * and stays null when skipFirstSlot is set or the screen is not in the list.
     */
    private GLView selectedView;

    /** 动画时间 */
    private static final int ANIMATION_DURATION = 1800;

    /**
     * Runs from 0 to 3 over ANIMATION_DURATION, with each whole unit one phase (shrink, title
     * flight, grow back); progress keeps the value read in the last frame.
     */
    private InterpolatorValueAnimation animation;
    private float progress;
    private boolean animating;

    /**
     * Start and end scale of the large preview; layoutPreviews derives previewScale.
     */
    private float startScale = 1.0f;
    private float previewScale;

    /**
     * Start and end translation of the large preview; the start is the screen's own origin, and
     * the end centers the scaled preview in the content area.
     */
    private int startX;
    private int endX;
    private int startY;
    private int endY;
    /**
     * true：使用第一张
     */
    private boolean skipFirstSlot;

    /**
     * The caller's callback, run by finishAnimation after state is cleared.
     */
    private Runnable onFinished;

    /** 当前动画屏的真有效显示内容的高度(即去掉预览布局Layout后的高度) */
    private int contentHeight;

    /** 预览列表布局的高度 */
    private int listLayoutHeight;

    /** 标题动画的开始缩放值，开始大小与预览动画的缩方值相同 */
    private float titleStartScale;
    /** 标题动画的结束缩放值 */
    private float titleEndScale;

    /** 标题动画的点位XY轴坐标值 */
    private int startTitleX;
    /**
     * endTitleX is assigned only when the screen has a tag; otherwise it keeps its last value.
     */
    private int endTitleX;
    private int startTitleY;
    private int titleEndY;

    public XScreenSavedAnimationPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here; layoutPreviews and drawChild both rely on it.
        this.listLayoutHeight = getResources().getDimensionPixelSize(R.dimen.xscreen_saved_preview_list_layout_height);
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // Each frame advances the value animation before children draw, so the list offset and the
        // drawables in a frame use the same progress.
        if (animating) {
            animation.animate();
            progress = animation.getValue();
            if (animation.isFinished()) {
                // Finishing is posted rather than run inside the draw pass. Later frames may post
                // again before it runs, and finishAnimation absorbs this by returning once
                // animating is false.
                TaskRunner.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishAnimation();
                    }
                });
            }
            // Requests the next frame while the animation runs.
            postInvalidate();
        }

        // Children, including the offset preview list, draw first so the preview and title
        // drawables paint over them.
        super.dispatchDraw(canvas);

        if (animating) {
            // 预览图片开始位移后，则让当前选中的图片进行缩小和透明变化
            if (progress >= 1f && !animationStarted) {
                if (selectedView != null) {
                    AnimationSet set = new AnimationSet(true);
                    set.addAnimation(new ScaleAnimation(
                            1.0f, 0.0f, 1.0f, 0.0f,
                            selectedView.getWidth() / 2, selectedView.getHeight() / 2));
                    set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                    set.setDuration(450);
                    set.setInterpolator(new AccelerateInterpolator());
                    selectedView.startAnimation(set);
                    animationStarted = true;
                }

            }

            // In the last phase the large preview grows back over the title, so the draw order
            // flips: below 2 the title is on top, and from 2 the preview is.
            if (progress >= 2f) {
                drawTitle(canvas);
                drawPreview(canvas);
            } else {
                drawPreview(canvas);
                drawTitle(canvas);
            }
            
        }
    }

    /**
     * Interpolates between start and end with the phase-mapped progress. For example, at overall
     * progress 0.5 with endX 180, endY 120 and previewScale 0.6, it translates to (90, 60) and
     * scales by 0.8.
     */
    private void drawPreview(GLCanvas canvas) {
        if (ensureDrawable()) {
            float progress = getPreviewProgress(this.progress);
            canvas.save();
            canvas.translate(startX + (endX - startX) * progress, startY + (endY - startY) * progress);
            float scale = startScale + (previewScale - startScale) * progress;
            canvas.scale(scale, scale);
            previewDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private void drawTitle(GLCanvas canvas) {
        if (ensureDrawable()) {
            float progress = getTitleProgress(this.progress);
            // Title progress above 1 means the last phase: the title holds its end position and
            // scale and only takes the list offset, so it slides down together with the list.
            if (progress > 1) {
                canvas.save();
                progress = getPreviewProgress(this.progress);
                float offsetY = listLayoutHeight - progress * listLayoutHeight;
                canvas.translate(0, offsetY);
                canvas.translate(startTitleX + (endTitleX - startTitleX), startTitleY + (titleEndY - startTitleY));
                float scale = titleStartScale + (titleEndScale - titleStartScale);
                canvas.scale(scale, scale);
                previewDrawable.draw(canvas);
                canvas.restore();
            } else if (0 <= progress) {
                canvas.save();
                canvas.translate(startTitleX + (endTitleX - startTitleX) * progress, startTitleY
                        + (titleEndY - startTitleY) * progress);
                float scale = titleStartScale + (titleEndScale - titleStartScale) * progress;
                canvas.scale(scale, scale);
                previewDrawable.draw(canvas);
                canvas.restore();
            }
        }

    }

    /**
     * Fetches the drawable lazily from the core's screen preview, and finishAnimation clears it so
     * each run fetches again. Returns false while no drawable is available, and both draw methods
     * then skip drawing.
     */
    private boolean ensureDrawable() {
        if (previewDrawable == null) {
            previewDrawable = LauncherApplication.getInstance().getCore()
                    .getScreenPreview().getDrawable();
        }
        return previewDrawable != null;
    }

    /**
     * Maps overall progress to the preview's phase: 0.4 gives 0.4, 1.5 gives 1 (held), and 2.25
     * gives 0.75 as the preview grows back.
     */
    private float getPreviewProgress(float progress) {
        if (progress <= 1f) {
            return progress;
        } else if (progress <= 2f) {
            return 1f;
        } else {
            return 1f - (progress - 2f);
        }
    }

    /**
     * Shifts progress so the title's flight spans overall 1 to 2: 1.5 gives 0.5, while anything
     * below 1 is negative and hides the title.
     */
    private float getTitleProgress(float progress) {
        return progress - 1f;
    }

    @Override
    protected boolean drawChild(GLCanvas canvas, GLView child, long drawingTime) {
        boolean ret;
        // Only the preview list is offset: by listLayoutHeight at preview progress 0 (pushed down
        // by its full height) and by 0 at progress 1. For example, a 400px list at progress 0.5 is
        // offset by 200px.
        if (child == previewListLayout) {
            canvas.save();
            float progress = getPreviewProgress(this.progress);
            float offsetY = listLayoutHeight - progress * listLayoutHeight;
            canvas.translate(0, offsetY);
            ret = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
        } else {
            ret = super.drawChild(canvas, child, drawingTime);
        }
        return ret;
    }

    public void startPreview(XScreenSavedAnimationPreview preview, boolean skipFirstSlot, Runnable onFinished) {
        // 定位对应的屏幕
        // 以及目标屏幕的布局大小及位置
        workspaceScreen = ((Workspace) ModuleRegistry.getInstance().getModule(1)).getCurrentScreenView();
        // Without a current screen, nothing is sized or started and no state changes.
        if (workspaceScreen == null) {
            return;
        }
        // Reset runs before ensureDrawable fetches the drawable during drawing.
        LauncherApplication.getInstance().getCore()
                .getScreenPreview().reset();
        this.preview = preview;
        this.skipFirstSlot = skipFirstSlot;
        this.onFinished = onFinished;
        // selectedView and the shrink flag are cleared before layoutPreviews, which may assign a
        // new selected slot.
        selectedView = null;
        animationStarted = false;
        // Requires onFinishInflate to have found previewsContainer, which layoutPreviews clears
        // and refills.
        layoutPreviews();
        animating = true;
        // 开始动画
        animation = new InterpolatorValueAnimation(1f);
        animation.setInterpolation(new AccelerateDecelerateInterpolator());
        // Animates from 0 to 3 so that each unit is one phase of the draw code.
        animation.start(0, 3, ANIMATION_DURATION);
        postInvalidate();
    }

    /**
     * Slot index of the current screen within the visible list, or 0 when it is not found or
     * skipFirstSlot is set; it fixes the title's end X.
     */
    private int selectedOffset = 0;

    /**
     * 计算预览与标题动画的起止位置，并填充预览列表
     */
    private void layoutPreviews() {
        // Worked example: a 900x1600 screen with a 400px list layout and a 50px title gives
        // contentHeight 1200, preview height 960, previewScale 0.6, endX 180, endY 120,
        // headerHeight 350 and titleEndScale 0.21875.
        int workspaceScreenHeight = workspaceScreen.getHeight();
        int workspaceScreenWidth = workspaceScreen.getWidth();
        contentHeight = workspaceScreenHeight - listLayoutHeight;// 去掉预览列表布局后的高度
        // 预览最终高度为内容高度的4/5，结束时为居中位置
        float endPreviewHeight = contentHeight * 4f / 5f;
        previewScale = endPreviewHeight / workspaceScreenHeight;
        startX = 0;
        endX = (int) ((workspaceScreenWidth - workspaceScreenWidth * previewScale) / 2f);
        startY = 0;
        endY = (int) ((contentHeight - endPreviewHeight) / 2f);

        int titleHeight = getResources().getDimensionPixelSize(R.dimen.xscreen_saved_preview_list_title_height);
        int headerHeight = listLayoutHeight - titleHeight;// 截取预览的高度

        titleStartScale = previewScale;// 标题动画的初始比例与预览图一致
        // Scales the full screen down to the height of the thumbnail row under the title.
        titleEndScale = (float) headerHeight / workspaceScreenHeight;// 列表缩略图高度与屏幕高度之比

        startTitleY = endY;
        // title end
        titleEndY = contentHeight + titleHeight;// 标题动画结束Y：内容高度加标题高度
        startTitleX = endX;
        // 常规列表item的大小
        int thumbWidth = (int) (workspaceScreenWidth * titleEndScale);
        // 一行可放置的item个数
        int lineCount = (int) ((workspaceScreenWidth / (float) thumbWidth) + 0.5f - 1f);

        // In the example, 900 / 4 = 225px per slot.
        int perWidth = workspaceScreenWidth / lineCount;// 实际平分item的宽度
        Context context = getContext();
        // The container is rebuilt on each call with lineCount empty slots; zero width with weight
        // 1 makes them share the width equally, matching perWidth.
        previewsContainer.removeAllViews();
        for (int i = 0; i < lineCount; i++) {
            GLImageView imageView = new GLImageView(context);
            imageView.setScaleType(GLImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);

            previewsContainer.addView(imageView, layoutParams);
        }
        // Everything below, including the title's end X and thumbnail loading, depends on the
        // screen carrying an XScreen tag.
        Object object = workspaceScreen.getTag();
        if (object != null) {
            int listPreviewsCount = 0;// 计算出将要显示的item个数
            XScreen screen = (XScreen) object;
            final int screenIndex = screen.getXPkgScreenIndex();
            int findStartIndex = -1;
            int selectedIndex = -1;
            boolean find = false;
            // Loaded on the calling thread; a null result becomes an empty list, so the rest sees
            // zero entries.
            List<XScreenPreInfo> infos = new XPackageLoader(getContext())
                    .loadXScreenPreInfosOf(0L);
            if (infos == null) {
                infos = new ArrayList<XScreenPreInfo>();
            }
            // Walks backward from the last entry, counting up to lineCount entries and keeping
            // findStartIndex at the lowest index visited. It stops once the current screen has
            // been seen and the count is full. For example, with 6 entries, 4 slots and the screen
            // at index 4, indices 5 down to 2 are visited, the window starts at 2 and the selected
            // offset is 2. If the screen is never found, the walk reaches index 0.
            if (!skipFirstSlot) {
                findStartIndex = 0;
                for (int i = infos.size() - 1; i >= 0; i--) {
                    int xpkgScreenIndex = infos.get(i).getXPkgScreenIndex();
                    if (screenIndex == xpkgScreenIndex) {
                        selectedIndex = i;
                        find = true;
                    }
                    if (listPreviewsCount < lineCount) {
                        listPreviewsCount++;
                    }
                    if (find && listPreviewsCount >= lineCount) {
                        findStartIndex = i;
                        break;
                    }
                    findStartIndex = i;
                }
                // 计算即将显示的选中的Item位置
                if (selectedIndex >= 0) {
                    selectedOffset = selectedIndex - findStartIndex;
                    selectedView = previewsContainer.getChildAt(selectedOffset);
                } else {
                    selectedOffset = 0;
                }
            } else {
                // With skipFirstSlot, loading starts at entry 1 and fills at most lineCount - 1
                // slots. The UI step shifts these right by one, so slot 0 stays empty for the
                // title; selectedView stays null, so no slot shrinks.
                findStartIndex = 1;
                if (infos.size() <= 1) {
                    listPreviewsCount = 0;
                    selectedOffset = 0;
                } else if (infos.size() < lineCount) {
                    listPreviewsCount = infos.size() - 1;
                    selectedOffset = 0;
                } else {
                    listPreviewsCount = lineCount - 1;
                    selectedOffset = 0;
                }
            }

            // Centers the thumbnail in its slot: with perWidth 225 and thumbWidth 196, offset 2
            // gives 14 + 450 = 464.
            endTitleX = (perWidth - thumbWidth) / 2 + selectedOffset * perWidth;// 设置标题动画终点X
            // 在后台加载需要显示的预览图片，完成后在UI线程设置到容器中
            final int infoCount = infos.size();
            final List<XScreenPreInfo> infos2 = infos;
            final int subCount = listPreviewsCount;
            final int subFindStartIndex = findStartIndex;
            // Bitmaps are built off the UI thread, and views are touched only in the runnable
            // posted back to the UI thread.
            TaskRunner.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<XScreenPreInfo> previewInfos
                            = new ArrayList<XScreenPreInfo>(lineCount);
                    // The window runs from subFindStartIndex for subCount entries, clipped to the
                    // list size.
                    if (subFindStartIndex != -1) {
                        for (int i = subFindStartIndex; i < subFindStartIndex
                                + subCount && i < infoCount; i++) {
                            XScreenPreInfo info = infos2.get(i);
                            Bitmap bmp = null;
                            // The current screen reuses the live preview bitmap; if that is null,
                            // its file is decoded like any other entry.
                            if (screenIndex == info.getXPkgScreenIndex()) {
                                // 使用已经存在的预览
                                bmp = preview.getPreviewBitmap();
                            }
                            if (bmp == null) {
                                // 从预览图路径加载缩略图
                                String previewPath = info.getPreviewImagePath();
                                try {
                                    // Passes the thumbnail width and headerHeight as the target
                                    // size; a failure is logged and leaves the entry without a new
                                    // drawable.
                                    bmp = BitmapUtil.decodeSampledBitmapFile(previewPath, thumbWidth, headerHeight);
                                } catch (Exception e) {
                                    Logger.error(XScreenSavedAnimationPreviewLayout.class, "initData", "", e);
                                }
                            }
                            if (bmp != null) {
                                info.setPreviewDrawable(new BitmapDrawable(bmp));
                            }
                            // Entries are added even without a bitmap, so each list position still
                            // maps to its slot.
                            previewInfos.add(info);
                        }
                    }
                    if (previewInfos.size() > 0) {
                        TaskRunner.postToUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Applies the drawables in order, with each placed one slot to the
                                // right when skipFirstSlot is set; any slot for which getChildAt
                                // returns null is skipped.
                                for (int i = 0; i < previewInfos.size() && i < lineCount; i++) {
                                    int index;
                                    if (skipFirstSlot) {
                                        index = i + 1;
                                    } else {
                                        index = i;
                                    }
                                    GLImageView imageView = (GLImageView) previewsContainer.getChildAt(index);
                                    if (imageView != null) {
                                        imageView.setImageDrawable(previewInfos.get(i).getPreviewDrawable());
                                    }
                                }
                            }
                        });
                    }
                }
            });

        }

    }

    /**
     * Ensures the selected slot's shrink-and-fade starts only once per run; startPreview resets
     * it.
     */
    private boolean animationStarted = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views come from the inflated layout and must exist before startPreview is called.
        previewListLayout = findViewById(R.id.xscreen_saved_preview_list_layout);
        previewsContainer = (GLLinearLayout) findViewById(R.id.local_xscreen_previews);
    }

    private void finishAnimation() {
        if (!animating) {
            return;
        }
        // Clears animating first so that repeated posted calls return early.
        animating = false;
        // With progress back at 0, drawChild offsets the list by its full height, keeping it
        // pushed down after the run.
        progress = 0f;
        workspaceScreen = null;
        previewDrawable = null;
        GLTopCoverView.hideCover();
        if (onFinished != null) {
            onFinished.run();
        }
    }
}
