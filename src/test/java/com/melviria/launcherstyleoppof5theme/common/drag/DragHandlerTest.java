package com.melviria.launcherstyleoppof5theme.common.drag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.views.ScrollerViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragHandlerTest {

    @Test
    public void restingAtAnEdgePagesThatWay() {
        ScrollerViewGroup screens = new ScrollerViewGroup(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            screens.addView(new GLView(RuntimeEnvironment.getApplication()));
        }
        screens.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screens.layout(0, 0, 480, 800);
        screens.setScreenCount(3);
        screens.setCurrentScreen(1);
        final List<String> edges = new ArrayList<String>();
        DragHandler handler = new DragHandler(screens);
        handler.setTopCover(new DragHandler.EdgeListener() {
            public void onPageChanged(int edge, boolean force) {
                edges.add("page:" + edge);
            }

            public void onEdgeTriggered(int edge) {
                edges.add("leave:" + edge);
            }
        });

        handler.updateDragPosition(470, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(2, screens.getCurrentScreen());

        // leaving the edge before the delay pages no more
        handler.updateDragPosition(10, 400);
        handler.updateDragPosition(240, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(2, screens.getCurrentScreen());
        assertEquals(List.of("page:1", "page:0", "leave:-1"), edges);
    }
}
