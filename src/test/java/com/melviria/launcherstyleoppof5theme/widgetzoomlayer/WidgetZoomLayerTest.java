package com.melviria.launcherstyleoppof5theme.widgetzoomlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.view.MotionEvent;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenItemTable;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.views.GLWidgetView;

/**
 * A widget on the home screen, resized by a long press and drags of its frame's corner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WidgetZoomLayerTest {

	@Test
	public void longPressedWidgetIsWidenedByDraggingItsCorner() throws Exception {
		// layout "a" leaves the cell right of the widget's place free
		LauncherActivity launcher = HomeUser.start("a");
		AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
		clock.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
		clock.minWidth = 100;
		clock.minHeight = 50;
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(launcher));
		widgets.addInstalledProvider(clock);
		widgets.setAllowedToBindAppWidgets(true);
		// what the adding panel's widget list asks for
		launcher.addWidget(clock);
		HomeUser.settle(500);
		GLView widget = HomeUser.find(launcher.getTopContainer().findViewById(R.id.workspace), GLWidgetView.class);
		ScreenItem item = (ScreenItem) widget.getTag();
		assertEquals(2, item.getSpanX());

		HomeUser.press(launcher, widget);
		int[] c = HomeUser.centre(widget);
		StartedLauncher.touch(launcher, MotionEvent.ACTION_UP, c[0], c[1]);
		HomeUser.settle(500);
		WidgetZoomLayer layer = HomeUser.find(launcher.getTopContainer(), WidgetZoomLayer.class);
		assertTrue(layer.isVisible());

		// the frame's bottom-right handle, dragged one cell to the right
		int[] handle = HomeUser.centre(((GLViewGroup) layer.getChildAt(0)).getChildAt(1));
		HomeUser.swipe(launcher, handle[0], handle[1], handle[0] + widget.getWidth() / 2, handle[1]);
		assertEquals(3, item.getSpanX());
		assertEquals(1, HomeUser.rows(ScreenItemTable.CONTENT_URI, "id = ? and span_x = 3 and span_y = 1", item.getItemId()));

		// and one cell down
		handle = HomeUser.centre(((GLViewGroup) layer.getChildAt(0)).getChildAt(1));
		HomeUser.swipe(launcher, handle[0], handle[1], handle[0], handle[1] + widget.getHeight());
		assertEquals(2, item.getSpanY());
		assertEquals(1, HomeUser.rows(ScreenItemTable.CONTENT_URI, "id = ? and span_x = 3 and span_y = 2", item.getItemId()));
	}
}
