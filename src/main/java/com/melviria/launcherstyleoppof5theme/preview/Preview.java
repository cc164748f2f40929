/*
 * Runs the launcher's screen-preview mode. On demand it builds a screen layout, an extra screen
 * layout and a control tab, animates the workspace pages between a single full-size page and grid
 * arrangements, and later removes them again. Messages arriving through MessageDispatcher open or
 * close it. Vertical flings reported by GestureDetector2 switch between the expanded grid
 * (expandPreview) and the framed grid (collapsePreview), and back, home and menu keys arrive while
 * it is registered with KeyEventHandlerRegistry. The isAnimating flag keeps transitions apart: the
 * show, hide, expand and collapse methods return early while it is set, and dispatchTouchEvent
 * swallows input until the matching end callback clears it. setWorkspace and setDragController
 * must be called before showPreview, which dereferences both.
 */
package com.melviria.launcherstyleoppof5theme.preview;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.drag.DropTarget;
import com.melviria.launcherstyleoppof5theme.common.GestureDetector2;
import com.melviria.launcherstyleoppof5theme.common.GestureListener;
import com.melviria.launcherstyleoppof5theme.common.PointerSnapshot;
import com.melviria.launcherstyleoppof5theme.common.guide.GLGuideDemoView;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.preview.layout.FramedGridLayout;
import com.melviria.launcherstyleoppof5theme.preview.layout.GridLayout2x5;
import com.melviria.launcherstyleoppof5theme.preview.layout.SingleLayout;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;

public class Preview
extends GLFrameLayout
implements GestureListener,
ActionCallback,
CountingHandler {
    /**
     * Built with this view as its listener, so recognised gestures come back through
     * onGesturePoint and the other GestureListener methods below.
     */
    private GestureDetector2 gestureHelper;
    private PreviewScreenLayout screenLayout;
    private PreviewXScreenLayout xScreenLayout;
    private PreviewControlTabLayout controlTabLayout;
    private GLViewGroup workspace;
    private DragController dragController;

    // 1 while the screen grid is expanded, 0 otherwise
    private int previewState = 0;

    /**
     * Set once a vertical fling has switched the preview mode, so later gesture callbacks in the
     * same touch stream are ignored; only the next ACTION_DOWN in onInterceptTouchEvent clears it.
     */
    private boolean touchConsumed;
    /**
     * Set when a second pointer goes down and reset together with touchConsumed.
     */
    private boolean multiTouch;
    /**
     * True from the start of any show, hide, expand or collapse until its end callback runs; while
     * set, touches are swallowed and those methods return early.
     */
    private boolean isAnimating;
    /**
     * One-shot work that has to wait for the first layout after showPreview adds its children;
     * onLayout runs it once and clears it.
     */
    private Runnable pendingLayoutAction = null;

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchConsumed = false;
        this.multiTouch = false;
        this.isAnimating = false;
        // Registers for dispatcher messages, which arrive in handleMessage, and with the module
        // registry as soon as the view is constructed.
        MessageDispatcher.getInstance().registerMessageReceiver(this);
        this.gestureHelper = new GestureDetector2(context, this);
        ModuleRegistry.getInstance().registerModule(this);
    }

    @Override
    public int getCount() {
        return 12;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent originEvent) {
        // Gesture recognition sees each event first; when it takes the event, returning true
        // steals the stream from the child layouts.
        if(this.gestureHelper.consumeTouch(originEvent)) {
            return true;
        }
        // Masking with 255 strips the pointer index bits, so ACTION_POINTER_DOWN matches whichever
        // pointer went down.
        switch(originEvent.getAction() & 255) {
        case MotionEvent.ACTION_DOWN: {
            // A new touch stream starts, so flags left from the previous one are cleared.
            this.touchConsumed = false;
            this.multiTouch = false;
            break;
        }
        case MotionEvent.ACTION_POINTER_DOWN: {
            if(originEvent.getPointerCount() <= 1) break;
            this.multiTouch = true;
            break;
        }
        }
        return super.onInterceptTouchEvent(originEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a transition runs, every event is reported as handled and never reaches
        // onInterceptTouchEvent or the children.
        return this.isAnimating? true: super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent originEvent) {
        if(this.gestureHelper.consumeTouch(originEvent)) {
            return true;
        }
        // After a fling has changed the mode, the rest of the stream is eaten without touching the
        // flags.
        if(this.touchConsumed) {
            return true;
        }
        switch(originEvent.getAction() & 255) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            this.touchConsumed = false;
            this.multiTouch = false;
            break;
        }
        }
        // Every other event that reaches here is consumed too, so touches never fall through to
        // views behind the preview; the flags reset whatever the action was.
        this.touchConsumed = false;
        this.multiTouch = false;
        return true;
    }

    @Override
    public boolean onGesturePoint(PointerSnapshot pointerSnapshot, float velocityX, float velocityY) {
        if(this.touchConsumed) {
            return false;
        }
        // Only mainly vertical motion whose velocity is at least the touch slop counts. The switch
        // then needs a speed beyond one fiftieth of the view height: in a 1920 pixel tall view the
        // bound is 1920 / 50 = 38 by integer division, so velocityY 40 collapses, -40 expands and
        // 20 does nothing.
        int touchSlop = this.getTouchSlop();
        if(Math.abs(velocityY) > Math.abs(velocityX)
           && Math.abs(velocityY) >= (float)touchSlop) {
            if(velocityY > (float)(this.getHeight() / 50)) {
                // Collapsing only happens when expanded, but the fling is marked consumed either
                // way; any pending long press in the extra screen layout is cancelled.
                if(this.previewState != 0) {
                    this.collapsePreview();
                    this.xScreenLayout.cancelLongPress();
                }
                this.touchConsumed = true;
                return true;
            }
            if(velocityY < (float)(-this.getHeight() / 50)) {
                this.expandPreview();
                this.touchConsumed = true;
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean onTwoPointGesture(PointerSnapshot pointerSnapshot, float velocityX1, float velocityY1, float accelX, float accelY, float velocityX2, float velocityY2, float angle) {
        return false;
    }

    @Override
    public boolean onGesture(PointerSnapshot pointerSnapshot) {
        return false;
    }

    @Override
    public boolean onScrollGesture(PointerSnapshot pointerSnapshot, float velocityX, float velocityY, int pointerPhase) {
        return false;
    }

    @Override
    public boolean handleMessage(int recipient, int msgId, Message msg) {
        // Message id 0 opens at page 1 index 0, 34 opens at the page and index carried in arg1 and
        // arg2, 1 hides at once and 25 hides after a delay; every case returns false.
        switch(msgId) {
        case 0: {
            this.showPreview(1, 0);
            return false;
        }
        case 1: {
            this.hidePreview();
            return false;
        }
        case 25: {
            this.hidePreviewDelayed();
            return false;
        }
        case 34: {
            this.showPreview(msg.arg1, msg.arg2);
            return false;
        }
        }
        return false;
    }

    @Override
    protected void onLayout(boolean arg1, int l, int t, int r, int b) {
        super.onLayout(arg1, l, t, r, b);
        // Runs after super.onLayout so the views added in showPreview already have bounds;
        // clearing the field keeps it from running again on later layouts.
        if(this.pendingLayoutAction != null) {
            this.pendingLayoutAction.run();
            this.pendingLayoutAction = null;
        }
    }

    /**
     * 显示预览
     */
    public void showPreview(final int page, final int index) {
        // A call that arrives during a transition is dropped, including one that comes while a
        // hide is still finishing.
        if(this.isAnimating) {
            return;
        }
        // The pushTop(6) call is skipped while the guide demo view is showing.
        if(!GLGuideDemoView.isShowing) {
            GLTopCoverView.pushTop(6);
        }
        this.previewState = 1;
        this.isAnimating = true;
        // From here on the key callbacks below can run, and they dereference xScreenLayout; the
        // hide paths unregister before they null it.
        KeyEventHandlerRegistry.getInstance().registerHandler(this);
        // New layouts are inflated on every call; the control tab is not added to this view but
        // handed to the extra screen layout.
        GLLayoutInflater inflater = GLLayoutInflater.from(this.getContext());
        this.screenLayout = (PreviewScreenLayout) inflater.inflate(R.layout.preview_screen_layout, null);
        this.xScreenLayout = (PreviewXScreenLayout) inflater.inflate(R.layout.preview_xscreen_layout, null);
        this.controlTabLayout = (PreviewControlTabLayout) inflater.inflate(R.layout.preview_control_tab_layout, null);
        // The tips get the content height, the view height minus the screen layout's vertical
        // padding, which the grid below also uses.
        this.controlTabLayout.updateTipsLayout(this.getWidth(), this.getHeight() - this.screenLayout.getPaddingTop() - this.screenLayout.getPaddingBottom());
        this.xScreenLayout.setScreenLayout(this.screenLayout);

        this.addView(this.screenLayout, -1, -1);
        this.addView(this.xScreenLayout, -1, -1);
        this.xScreenLayout.setControlTabLayout(this.controlTabLayout);

        this.screenLayout.setWorkspace(this.workspace);
        // The screen layout starts as one full-size page and animates from there into the
        // GridLayout2x5 arrangement.
        SingleLayout singleLayout = new SingleLayout();
        singleLayout.setPageSize(new int[]{this.getWidth(), this.getHeight()}, 0, 0);
        this.screenLayout.setController(singleLayout);

        this.setVisibility(View.VISIBLE);
        GridLayout2x5 gridLayout = new GridLayout2x5();
        // The grid's source height is 4/9 of the content height: a 1920 pixel view with paddings
        // 60 and 100 gives (1920 - 60 - 100) * 4 / 9 = 782. The workspace size is passed as well,
        // minus the top padding.
        gridLayout.setSourceSize(new int[]{this.getWidth(), (this.getHeight() - this.screenLayout.getPaddingTop() - this.screenLayout.getPaddingBottom()) * 4 / 9}, this.workspace.getWidth(), this.workspace.getHeight() - this.screenLayout.getPaddingTop(), this.screenLayout.getPaddingTop(),this.screenLayout.getPaddingBottom());
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                Preview.this.isAnimating = false;
            }
        };
        // endAction clears isAnimating; the four values run 0 to 255 here, and the hide methods
        // pass them reversed.
        this.screenLayout.animateToLayout(gridLayout, 0, 255, 0, 255, endAction);
        // Deferred to the next onLayout because the two layouts were only just added. Drag wiring
        // is attached only then, so nothing can be dragged during the opening animation before it.
        this.pendingLayoutAction = new Runnable() {
            @Override
            public void run() {
                Preview.this.controlTabLayout.showScanTips();
                Preview.this.xScreenLayout.showContent();
                Preview.this.xScreenLayout.setScreenPosition(page, index);

                Preview.this.dragController.addDragListener((DragController.DragListener) Preview.this.screenLayout);
                Preview.this.dragController.addDragSource((DropTarget) Preview.this.screenLayout);
                Preview.this.screenLayout.setDragController(Preview.this.dragController);
            }
        };
    }

    public void hidePreview() {
        if(this.isAnimating) {
            return;
        }
        // Set first and held until the delayed teardown at the end, so neither a new show nor a
        // repeated hide can start while views are being removed.
        this.isAnimating = true;
        // Key handling stops at once so back or home cannot act on layouts about to be removed.
        KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
        MessageDispatcher.getInstance().sendMessage(-1, 3, 0, null);
        SingleLayout singleLayout = new SingleLayout();
        singleLayout.setPageSize(new int[]{this.getWidth(), this.getHeight()}, 0, 0);
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                // When the layout animation ends, message 1 is sent with with_animation false; if
                // it reaches this class's handleMessage, hidePreview returns at once because
                // isAnimating is still set.
                Message message = new Message();
                Bundle b = new Bundle();
                b.putBoolean("with_animation", false);
                message.setData(b);
                MessageDispatcher.getInstance().sendMessage(-1, 1, 0, message);
                // Teardown waits a further 2 ms. Drag wiring is removed before screenLayout is
                // nulled; the nulling must come last because every earlier line dereferences the
                // layouts. controlTabLayout stays until the next showPreview replaces it.
                Preview.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Preview.this.removeView(Preview.this.screenLayout);
                        Preview.this.xScreenLayout.cleanup();
                        Preview.this.removeView(Preview.this.xScreenLayout);
                        Preview.this.previewState = 0;
                        Preview.this.setVisibility(View.INVISIBLE);
                        Preview.this.isAnimating = false;

                        Preview.this.dragController.removeDragListener((DragController.DragListener) Preview.this.screenLayout);
                        Preview.this.dragController.removeDragSource((DropTarget) Preview.this.screenLayout);
                        Preview.this.screenLayout.setDragController((DragController) null);
                        Preview.this.xScreenLayout = null;
                        Preview.this.screenLayout = null;
                    }
                }, 2L);
            }
        };
        this.screenLayout.animateToLayout(singleLayout, 255, 0, 255, 0, endAction);

        // Drag wiring is dropped as soon as closing starts, so no drag can begin on a layout that
        // is animating away.
        this.dragController.removeDragListener((DragController.DragListener) this.screenLayout);
        this.dragController.removeDragSource((DropTarget) this.screenLayout);
        this.screenLayout.setDragController((DragController) null);

        // Only the swipe-up tips slide out here; hidePreviewDelayed fades instead when the extra
        // screen layout is visible.
        this.controlTabLayout.slideOutTips();
        GLTopCoverView.popTopDelayed(500L);
    }

    public void hidePreviewDelayed() {
        if(this.isAnimating) {
            return;
        }
        // Set right away, so during the 200 ms wait touches are swallowed and other transitions
        // are refused even though nothing has moved yet.
        this.isAnimating = true;
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same sequence as hidePreview, started 200 ms later so the tip fade below runs
                // first.
                KeyEventHandlerRegistry.getInstance().unregisterHandler(Preview.this);
                MessageDispatcher.getInstance().sendMessage(-1, 3, 0, null);
                SingleLayout singleLayout = new SingleLayout();
                singleLayout.setPageSize(new int[]{Preview.this.getWidth(), Preview.this.getHeight()}, 0, 0);
                Runnable endAction = new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        Bundle b = new Bundle();
                        b.putBoolean("with_animation", false);
                        message.setData(b);
                        MessageDispatcher.getInstance().sendMessage(-1, 1, 0, message);
                        Preview.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Preview.this.removeView(Preview.this.screenLayout);
                                Preview.this.xScreenLayout.cleanup();
                                Preview.this.removeView(Preview.this.xScreenLayout);
                                Preview.this.setVisibility(View.INVISIBLE);

                                Preview.this.previewState = 0;
                                Preview.this.isAnimating = false;

                                Preview.this.dragController.removeDragListener((DragController.DragListener) Preview.this.screenLayout);
                                Preview.this.dragController.removeDragSource((DropTarget) Preview.this.screenLayout);
                                Preview.this.screenLayout.setDragController((DragController) null);
                                Preview.this.xScreenLayout = null;
                                Preview.this.screenLayout = null;
                            }
                        }, 2L);
                    }
                };
                Preview.this.screenLayout.animateToLayout(singleLayout, 255, 0, 255, 0, endAction);

                Preview.this.dragController.removeDragListener((DragController.DragListener) Preview.this.screenLayout);
                Preview.this.dragController.removeDragSource((DropTarget) Preview.this.screenLayout);
                Preview.this.screenLayout.setDragController((DragController) null);
            }
        }, 200L);
        // When the extra screen layout is visible, the whole tab and that layout fade out
        // together; otherwise only the swipe-up tips slide away.
        if(this.xScreenLayout.getVisibility() == View.VISIBLE) {
            this.controlTabLayout.fadeOutTips();
            this.xScreenLayout.fadeOut();
        } else {
            this.controlTabLayout.slideOutTips();
        }
        GLTopCoverView.popTopDelayed(800L);
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public boolean isHandlerActive() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // An open overlay in the extra screen layout is closed first and nothing else happens.
        // Otherwise an expanded grid collapses, and only from the collapsed state does back sync
        // the workspace screen count to its child count and leave. The key counts as consumed in
        // every case.
        boolean consume = this.xScreenLayout.closeOverlay();
        if(consume) {
            return true;
        }
        if(this.previewState == 1) {
            this.collapsePreview();
        } else {
            ((Workspace)this.workspace).setScreenCount(this.workspace.getChildCount());
            this.hidePreview();
        }
        return true;
    }

    @Override
    public boolean isHandlerEnabled() {
        return true;
    }

    @Override
    public boolean onHomePressed() {
        // Home first closes the manage list and does nothing more while the screen layout has an
        // editable item. Otherwise it syncs the screen count and leaves through the delayed hide
        // so the tips fade first. It is always consumed.
        boolean isManageOpen = this.xScreenLayout.closeManageList();
        if(isManageOpen || this.screenLayout.hasEditableItem()) {
            return true;
        }
        ((Workspace)this.workspace).setScreenCount(this.workspace.getChildCount());
        hidePreviewDelayed();
        return true;
    }

    @Override
    public boolean isHandlerVisible() {
        return this.isVisible();
    }

    @Override
    public boolean onMenuPressed() {
        // Menu is consumed and ignored while the preview is registered for keys.
        return true;
    }

    public void setWorkspace(GLViewGroup workspace) {
        this.workspace = workspace;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void expandPreview() {
        // Refused during a transition, while hidden, before showPreview has created the layouts,
        // when already expanded, or while the scan tips are visible. The control tab hides the
        // faded tips only when its cross-fade ends, so during that fade both tips are visible and
        // neither expand nor collapse can start.
        if(this.isAnimating || !this.isVisible() || this.screenLayout == null || this.xScreenLayout == null || this.previewState == 1 || this.controlTabLayout.getScanThemeTips().getVisibility() == View.VISIBLE) {
            return;
        }
        this.isAnimating = true;
        this.previewState = 1;
        GridLayout2x5 gridLayout = new GridLayout2x5();
        gridLayout.setSourceSize(new int[]{this.getWidth(), (this.getHeight() - this.screenLayout.getPaddingTop() - this.screenLayout.getPaddingBottom()) * 4 / 9}, this.workspace.getWidth(), this.workspace.getHeight() - this.screenLayout.getPaddingTop(), this.screenLayout.getPaddingTop(),this.screenLayout.getPaddingBottom());
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                Preview.this.isAnimating = false;
            }
        };
        this.screenLayout.animateToLayout(gridLayout, 255, 255, 255, 255, endAction);
        // The control tab runs its own 800 ms fade behind its own isAnimating guard; if it is
        // still busy, this tip call is ignored while the layout still animates.
        this.controlTabLayout.showScanTips();
        this.xScreenLayout.showContent();
    }

    public void collapsePreview() {
        // previewState is not checked here; a completed collapse leaves the swipe-up tips visible,
        // and that check stops a repeated collapse.
        if(this.isAnimating || !this.isVisible() || this.screenLayout == null || this.xScreenLayout == null || this.controlTabLayout.getSwipeUpTips().getVisibility() == View.VISIBLE) {
            return;
        }
        this.isAnimating = true;
        this.previewState = 0;
        FramedGridLayout framedGridLayout = new FramedGridLayout();
        // The framed grid also keeps back a strip of one thirteenth of the view height besides
        // both paddings: 1920 with paddings 60 and 100 gives 1920 - 60 - 147 - 100 = 1613.
        framedGridLayout.setSourceSize(new int[]{this.getWidth(), this.getHeight() - this.screenLayout.getPaddingTop() - this.getHeight() / 13 - this.screenLayout.getPaddingBottom()}, this.workspace.getWidth(), this.workspace.getHeight() - this.screenLayout.getPaddingTop(), this.screenLayout.getPaddingTop(),this.screenLayout.getPaddingBottom());
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                Preview.this.isAnimating = false;
            }
        };
        this.screenLayout.animateToLayout(framedGridLayout, 255, 255, 255, 255, endAction);
        this.controlTabLayout.showSwipeUpTips();
        this.xScreenLayout.hideContent();
    }

    public int getPreviewState() {
        return this.previewState;
    }
}
