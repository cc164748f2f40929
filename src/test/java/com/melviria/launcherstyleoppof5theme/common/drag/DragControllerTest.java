package com.melviria.launcherstyleoppof5theme.common.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopContainer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragControllerTest {

    /** A drop area that records what it hears, as "event:x,y". */
    static class Target extends GLView implements DropTarget {
        final List<String> events = new ArrayList<String>();

        Target(Context context) {
            super(context);
        }

        public boolean isDropEnabled() {
            return true;
        }

        public void onDragEnter(DragSource.DragInfo info) {
            events.add("enter");
        }

        public void onDragOver(DragSource.DragInfo info) {
            events.add("over:" + info.x + "," + info.y);
        }

        public void onDragExit(DragSource.DragInfo info) {
            events.add("exit");
        }

        public boolean acceptDrop(DragSource.DragInfo info) {
            return true;
        }

        public void onDrop(DragSource.DragInfo info) {
            events.add("drop:" + info.x + "," + info.y);
            info.dragView.remove();
        }

        public void getDropRect(Rect outRect) {
            outRect.set(getLeft(), getTop(), getRight(), getBottom());
        }
    }

    static class Source implements DragSource {
        GLView target;
        boolean success;
        int completed;

        public void onDropCompleted(GLView target, DragInfo info, boolean success, boolean handled) {
            this.target = target;
            this.success = success;
            completed++;
        }
    }

    private GLTopContainer container;
    private DragController controller;
    private GLView icon;
    private Target target;
    private final Source source = new Source();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        container = new GLTopContainer(context);
        container.layout(0, 0, 480, 800);
        icon = new GLView(context);
        container.addView(icon);
        icon.layout(40, 40, 140, 140);
        target = new Target(context);
        container.addView(target);
        target.layout(0, 400, 480, 800);
        controller = new DragController(container);
        container.setDragController(controller);
        controller.addDragSource(target);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        container.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragReachesTheDropTargetUnderTheFinger() {
        touch(MotionEvent.ACTION_DOWN, 90, 90);
        controller.startDrag(icon, source, null, 0, null, 1.2f);
        assertTrue(controller.isDragging());
        assertEquals(GLView.INVISIBLE, icon.getVisibility());

        touch(MotionEvent.ACTION_MOVE, 90, 300);
        assertTrue(target.events.isEmpty());
        touch(MotionEvent.ACTION_MOVE, 240, 600);
        touch(MotionEvent.ACTION_UP, 250, 610);

        assertEquals(List.of("enter", "over:240,600", "over:250,610", "exit", "drop:250,610"), target.events);
        assertSame(target, source.target);
        assertTrue(source.success);
        assertFalse(controller.isDragging());
        assertSame(icon, controller.getDragView());
        assertEquals(2, container.getChildCount());
    }

    @Test
    public void dropOutsideAnyTargetGoesBackToTheSource() {
        touch(MotionEvent.ACTION_DOWN, 90, 90);
        controller.startDrag(icon, source, null, 0, null, 1.2f);
        assertEquals(3, container.getChildCount());
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);

        assertTrue(target.events.isEmpty());
        assertEquals(1, source.completed);
        assertNull(source.target);
        assertFalse(source.success);
        // the drag view is gone
        assertEquals(2, container.getChildCount());
    }
}
