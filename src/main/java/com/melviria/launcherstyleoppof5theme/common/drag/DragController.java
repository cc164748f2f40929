package com.melviria.launcherstyleoppof5theme.common.drag;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.view.GLViewParent;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopContainer;

import java.util.ArrayList;

/**
 * Runs drag and drop over the GL tree. The drag layer hands it every touch; once a source starts a
 * drag, a DragView follows the finger, the registered drop target under the finger hears the drag
 * enter, move over and leave it, and on release the target takes the drop. The source then hears
 * how the drop ended, and the listeners that the drag is over.
 */
public class DragController {

    /** Hears every drag start and end. */
    public interface DragListener {
        /** @param target the drag's source when it is also a drop target, else null */
        void onDragStart(DropTarget target, Object item, int dragAction);

        void onDragEnd();
    }

    private final GLViewGroup dragLayer;
    private final Context context;
    private final ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
    private final ArrayList<DragListener> listeners = new ArrayList<DragListener>();
    private final Rect rect = new Rect();
    /** The last drag, kept after it ends for getDragView. */
    private DragSource.DragInfo dragInfo;
    private boolean dragging;
    private boolean dropping;
    private boolean cancelled;
    private DropTarget lastTarget;
    private float lastX;
    private float lastY;

    public DragController(GLViewGroup dragLayer) {
        this(dragLayer, dragLayer.getContext());
    }

    public DragController(GLViewGroup dragLayer, Context context) {
        this.dragLayer = dragLayer;
        this.context = context;
    }

    /** Registers a drop target; later ones lie on top of earlier ones. */
    public void addDragSource(DropTarget target) {
        if (!dropTargets.contains(target)) {
            dropTargets.add(target);
        }
    }

    public void removeDragSource(DropTarget target) {
        dropTargets.remove(target);
    }

    public void addDragListener(DragListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDragListener(DragListener listener) {
        listeners.remove(listener);
    }

    public boolean isDragging() {
        return dragging;
    }

    /** The view being dragged (or last dragged). */
    public GLView getDragView() {
        return dragInfo == null ? null : dragInfo.dragView.getContentView();
    }

    /**
     * Starts dragging the view from where the finger is. The view is hidden; a DragView at the
     * given scale takes its place under the finger.
     *
     * @param dragRegion callers pass null: the whole view is dragged
     */
    public void startDrag(GLView view, DragSource source, Object item, int dragAction,
            Rect dragRegion, float scale) {
        if (dragging) {
            return;
        }
        DragSource.DragInfo info = new DragSource.DragInfo();
        info.controller = this;
        info.source = source;
        info.item = item;
        info.downX = info.x = (int) lastX;
        info.downY = info.y = (int) lastY;
        // keep the finger over the same point of the view once it is scaled about its centre
        locate(view, rect);
        int width = view.getWidth();
        int height = view.getHeight();
        info.xOffset = Math.round(width / 2f + (lastX - rect.left - width / 2f) * scale);
        info.yOffset = Math.round(height / 2f + (lastY - rect.top - height / 2f) * scale);
        info.dragView = new DragView(context, view, scale);
        dragLayer.addView(info.dragView, new GLTopContainer.ContainerLayoutParams(width, height));
        info.dragView.moveTo(info.x - info.xOffset, info.y - info.yOffset);
        view.setVisibility(GLView.INVISIBLE);
        dragInfo = info;
        dragging = true;
        lastTarget = null;
        DropTarget sourceTarget = source instanceof DropTarget ? (DropTarget) source : null;
        for (DragListener listener : new ArrayList<DragListener>(listeners)) {
            listener.onDragStart(sourceTarget, item, dragAction);
        }
        moveTo(lastX, lastY);
    }

    /** Goes on with the running drag of this source: the finger's place is looked at again. */
    public void startDrag(DragSource source, Object item) {
        if (dragging && dragInfo.source == source && dragInfo.item == item) {
            moveTo(lastX, lastY);
        }
    }

    /** Animates the drag view to (x, y) at the given scale, then removes it and runs onFinish. */
    public void animateView(GLView target, int duration, int x, int y, float scale, Runnable onFinish) {
        dragInfo.dragView.animateToWithScale(target, duration, x, y, scale, onFinish);
    }

    /** Ends the drag without a drop (also from within a drop target's onDrop). */
    public void cancelDrag() {
        if (!dragging) {
            return;
        }
        dragInfo.dragView.remove();
        if (dropping) {
            cancelled = true;
        } else {
            if (lastTarget != null) {
                lastTarget.onDragExit(dragInfo);
            }
            endDrag(null, false);
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onTouchEvent(ev);
    }

    /** Follows the finger; true while a drag takes the touch. */
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            lastX = ev.getX();
            lastY = ev.getY();
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            moveTo(ev.getX(), ev.getY());
            break;
        case MotionEvent.ACTION_UP:
            moveTo(ev.getX(), ev.getY());
            drop();
            break;
        case MotionEvent.ACTION_CANCEL:
            cancelDrag();
            break;
        default:
            break;
        }
        return true;
    }

    private void moveTo(float x, float y) {
        lastX = x;
        lastY = y;
        DragSource.DragInfo info = dragInfo;
        info.x = (int) x;
        info.y = (int) y;
        info.dragView.moveTo(info.x - info.xOffset, info.y - info.yOffset);
        DropTarget target = findDropTarget(info.x, info.y);
        if (target != lastTarget) {
            if (lastTarget != null) {
                lastTarget.onDragExit(info);
            }
            lastTarget = target;
            if (target != null) {
                target.onDragEnter(info);
            }
        }
        if (target != null) {
            target.onDragOver(info);
        }
    }

    private void drop() {
        DropTarget target = lastTarget;
        boolean success = false;
        if (target != null) {
            target.onDragExit(dragInfo);
            if (target.acceptDrop(dragInfo)) {
                dropping = true;
                cancelled = false;
                target.onDrop(dragInfo);
                dropping = false;
                success = !cancelled;
            }
        }
        endDrag(target, success);
    }

    private void endDrag(DropTarget target, boolean success) {
        dragging = false;
        lastTarget = null;
        dragInfo.source.onDropCompleted(target instanceof GLView ? (GLView) target : null, dragInfo,
                success, success);
        if (!success) {
            dragInfo.dragView.remove();
        }
        for (DragListener listener : new ArrayList<DragListener>(listeners)) {
            listener.onDragEnd();
        }
    }

    /** The topmost shown target that takes drops at (x, y) in the drag layer. */
    private DropTarget findDropTarget(int x, int y) {
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            GLView view = (GLView) target;
            if (!isShown(view) || !target.isDropEnabled()) {
                continue;
            }
            target.getDropRect(rect);
            GLViewParent parent = view.getGLParent();
            if (parent instanceof GLView) {
                Rect parentRect = new Rect();
                locate((GLView) parent, parentRect);
                rect.offset(parentRect.left, parentRect.top);
            }
            if (rect.contains(x, y)) {
                return target;
            }
        }
        return null;
    }

    private boolean isShown(GLView view) {
        GLViewParent parent = view.getGLParent();
        while (view.getVisibility() == GLView.VISIBLE) {
            if (view == dragLayer || !(parent instanceof GLView)) {
                return true;
            }
            view = (GLView) parent;
            parent = view.getGLParent();
        }
        return false;
    }

    /** The view's bounds in the drag layer (scrolls included). */
    private void locate(GLView view, Rect out) {
        Rect layer = new Rect();
        view.getGlobalVisibleRect(out);
        dragLayer.getGlobalVisibleRect(layer);
        out.offset(-layer.left, -layer.top);
    }
}
