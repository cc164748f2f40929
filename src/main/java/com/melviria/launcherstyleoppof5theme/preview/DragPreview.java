/*
 * Shows a full-screen strip of live thumbnails of the workspace's screens while an item is
 * dragged, and animates it away when the drag ends. Messages from MessageDispatcher drive it: id 0
 * builds and shows the strip, id 1 plays the exit animation and tears it down, and ids 7 and 8
 * forward show and hide to the layout. showPreview may add one hidden, empty screen to the
 * workspace as an extra drop target, and hidePreview either removes it again or keeps it.
 * setWorkspace must be called before showing, and the layout's geometry helpers read the
 * workspace's first screen.
 */
package com.melviria.launcherstyleoppof5theme.preview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.animation.Animation;
import com.go.gl.animation.AnimationSet;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenManager;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellGrid;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.screen.ScreenView;

public class DragPreview extends GLFrameLayout implements CountingHandler {

    /**
     * Group being previewed; it is cast to Workspace wherever screens are added or counted, so it
     * must be a Workspace.
     */
    private GLViewGroup workspace;
    private DragPreviewLayout previewLayout;
    /**
     * Extra screen added by showPreview; it is non-null only between a show and the following
     * hide.
     */
    private ScreenView tempScreen;

    public DragPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered here so that handleMessage receives the show and hide messages; cleanup
        // undoes both registrations.
        MessageDispatcher.getInstance().registerMessageReceiver(this);
        ModuleRegistry.getInstance().registerModule(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bottom padding equal to the navigation bar height keeps the thumbnails from being drawn
        // under the bar.
        if (ScreenUtils.isNavigationBarVisible(mContext)) {
            int navigationbarHeight = ScreenUtils.getNavigationBarHeight(mContext);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), navigationbarHeight);
        }
        previewLayout = (DragPreviewLayout) findViewById(R.id.drag_screen_list);
        previewLayout.setSpacing(getResources().getDimensionPixelSize(R.dimen.screen_preview_padding));

        ModuleRegistry.getInstance().registerModule(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 吃掉事件,不让下层获得点击事件
        return true;
    }

    public void setWorkspace(GLViewGroup workspace) {
        this.workspace = workspace;
    }

    private void showPreview() {
        // An extra empty screen is added only while the workspace has fewer than 9 screens, so a
        // drag can land on a new page without going past that limit.
        if (workspace != null && workspace.getChildCount() < 9) {
            Workspace mWorkspace = (Workspace) workspace;
            tempScreen = (ScreenView) mWorkspace.addCellView();
            tempScreen.setVisibility(GLView.INVISIBLE);
            tempScreen.setDragMode(true);
            mWorkspace.setScreenCount(workspace.getChildCount());
        }
        // Thumbnails are built after the extra screen is added, so it gets a thumbnail too.
        previewLayout.bindGroup(workspace);

        if (workspace != null && workspace.getChildAt(0) != null) {
            int previewheight = workspace.getChildAt(0).getHeight();
            int previewwidth = workspace.getChildAt(0).getWidth();

            int layoutHeight = previewLayout.getHeight();
            // The thumbnail width keeps the screen's aspect ratio at the strip's height; for a
            // 1080x1920 screen and a 400 px tall strip, 400 / (1920 / 1080) gives 225.
            int thumbnailWidth = (int) (layoutHeight / ((float) previewheight / previewwidth));
            previewLayout.setScreenSize(thumbnailWidth, layoutHeight);
        }

        setVisibility(GLView.VISIBLE);
    }

    private void hidePreview() {
        // The values are scale, vertical shift, then pivot x and y, in the order
        // getAnimationParams builds them.
        float[] params = previewLayout.getAnimationParams();

        float scale = params[0];
        int dely = (int) params[1];

        int cx = (int) params[2];
        int cy = (int) params[3];

        // Scaling about the first thumbnail's center while moving it down by dely blows that
        // thumbnail up to full screen size over the workspace.
        ScaleAnimation sa = new ScaleAnimation(1f, scale, 1f, scale, cx, cy);
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, dely);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(sa);
        animSet.addAnimation(ta);
        animSet.setDuration(300);
        // Fill-after holds the enlarged state until clearAnimation runs in the delayed task below,
        // so the strip does not snap back before it is hidden.
        animSet.setFillAfter(true);
        animSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the zoom ends, two dispatcher messages go out, the first carrying
                // with_animation set to false, and full-screen mode is exited.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putBoolean("with_animation", false);
                msg.setData(data);
                MessageDispatcher.getInstance().sendMessage(-1, 1, 0, msg);
                MessageDispatcher.getInstance().sendMessage(-1, 6, 1, null);
                LauncherApplication.getInstance().getController().exitFullscreen();
                // Thumbnails are removed and the view is hidden in a short delayed task rather
                // than directly inside the animation callback.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        previewLayout.removeAllViews();
                        setVisibility(GLView.INVISIBLE);
                        previewLayout.clearAnimation();
                    }
                }, 2);
            }
        });

        previewLayout.startAnimation(animSet);

        // In parallel, thumbnail backgrounds fade from 255 to 0 over 250 ms, slightly quicker than
        // the 300 ms zoom.
        ValueAnimator va = new ValueAnimator();
        va.setFloatValues(0, 1f);
        va.setDuration(250);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) animation.getAnimatedValue();
                // Linear mapping from progress to alpha: 0 gives 255, 0.5 gives 127, and 1 gives
                // 0.
                int v = (int) (255 + (0 - 255) * percent);
                previewLayout.setBackgroundAlpha(v);
            }
        });

        va.start();

        // Drop the temporary screen again if nothing was placed on it
        if (null != tempScreen) {
            // A screen that received no children is removed from the view tree, its screen record
            // is dropped from ScreenManager, and it is cleaned up; a screen that did receive a
            // drop stays and leaves drag mode.
            if (tempScreen.getChildCount() == 0) {
                workspace.removeView(tempScreen);
                Object object = tempScreen.getTag();
                if (object != null) {
                    if (object instanceof XScreen) {
                        XScreen xScreen = (XScreen) object;
                        ScreenManager.getInstance().removeScreen((ScreenInfo) xScreen);
                    } else if (object instanceof ScreenInfo) {
                        ScreenInfo mScreenInfo = (ScreenInfo) object;
                        ScreenManager.getInstance().removeScreen(mScreenInfo);
                    }
                }
                tempScreen.cleanup();
            } else {
                tempScreen.setDragMode(false);
            }
            tempScreen = null;
        }
        ((Workspace) workspace).setScreenCount(workspace.getChildCount());
    }

    @Override
    public int getCount() {
        // Returns the fixed value 9, the same number as the screen limit checked in showPreview.
        return 9;
    }

    @Override
    public boolean handleMessage(int bizId, int msgId, Message msg) {
        // Only ids 0, 1, 7 and 8 are acted on; every other id is ignored.
        switch (msgId) {
            case 0:
                showPreview();
                break;
            case 1:
                hidePreview();
                break;
            case 7:
                previewLayout.show();
                break;
            case 8:
                previewLayout.hide();
                break;
            default:
                break;
        }
        // Returns false for every id, handled or not.
        return false;
    }

    public float[] computeDragPosition(CellGrid.LayoutParams params,
                                       GLView currentScreen, GLView dragView) {
        // Maps a cell position on the current screen to coordinates in the thumbnail strip; the
        // layout does the math.
        return previewLayout.computeDropTransform(params, currentScreen, dragView);
    }

    public boolean isPreviewVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void cleanup() {
        // Unregisters from the dispatcher and the registry before the base cleanup, so no further
        // messages reach a torn-down view.
        MessageDispatcher.getInstance().unregisterMessageReceiver(this);
        ModuleRegistry.getInstance().unregisterModule(this);
        super.cleanup();
    }
}
