package com.melviria.launcherstyleoppof5theme.workspace.xscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.database.LauncherDataAccess;
import com.melviria.launcherstyleoppof5theme.common.items.XGroupItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ElementFactory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.GroupElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Custom screen elements of every kind, put on a screen, stored as the editor stores them, loaded
 * back from the database onto another screen, and copied.
 */
@RunWith(RobolectricTestRunner.class)
public class XScreenElementsTest {
    /** Every element type ElementFactory knows, 10000 being a group. */
    private static final int[] TYPES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18,
            19, 20, 21, 22, 23, 24, 25, 26, 27, 29, 30, 31, 32, 33, 34, 35, 10000 };

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // as on a screen whose whole height is usable
        DensityUtils.usableHeightRatio = 1f;
        StartedLauncher.openDatabase();
    }

    @Test
    public void everyKindComesBackFromTheDatabaseAndFromACopy() throws Exception {
        XScreen screen = new XScreen(LayoutUtils.generateId(context), 5);
        XScreenView view = new XScreenView(context);
        view.setTag(screen);
        List<XElement> originals = new ArrayList<XElement>();
        for (int i = 0; i < TYPES.length; i++) {
            XElement element = ElementFactory.createElementOfType(TYPES[i]);
            assertNotNull("type " + TYPES[i], element);
            assertEquals(TYPES[i], element.getType());
            if (element instanceof GroupElement) {
                // a group's bounds are its children's
                ((GroupElement) element).addChild(ElementFactory.createElementOfType(2));
                ((GroupElement) element).addChild(ElementFactory.createElementOfType(0));
            } else {
                element.x = 10 * i;
                element.y = 20 + i;
                element.width = 120;
                element.height = 60;
                element.rotation = 30;
            }
            element.animationType = 1;
            element.title = "element " + i;
            view.addElement(element);
            originals.add(element);
        }
        // what the editor's save does for new elements, group children included
        List<XScreenItem> items = new ArrayList<XScreenItem>();
        for (XElement element : originals) {
            items.add(save(element));
            if (element instanceof GroupElement) {
                for (XElement child : ((GroupElement) element).getChildren()) {
                    items.add(save(child));
                }
            }
        }
        ScreenItemManager.getInstance().addItems(items, false);
        StartedLauncher.drain();

        List<XScreenItem> loaded = new ArrayList<XScreenItem>();
        for (XScreenItem item : new LauncherDataAccess(context.getContentResolver()).loadWidgets(context)) {
            if (item.getScreenId() == screen.getId()) {
                loaded.add(item);
            }
        }
        assertEquals(items.size(), loaded.size());
        XScreenView reloaded = new XScreenView(context);
        reloaded.setTag(screen);
        reloaded.reconcileElements(loaded, new ArrayList<XScreenItem>(), new ArrayList<com.go.gl.view.GLView>());

        assertEquals(originals.size(), reloaded.getElements().size());
        for (int i = 0; i < originals.size(); i++) {
            XElement original = originals.get(i);
            XElement back = reloaded.getElements().get(i);
            assertSame(original, back);
            if (original instanceof GroupElement) {
                GroupElement group = (GroupElement) back;
                assertEquals(2, group.getChildren().size());
                for (int j = 0; j < 2; j++) {
                    assertSame(((GroupElement) original).getChild(j), group.getChild(j));
                }
            }
            XElement copy = original.copy();
            assertEquals(original.getClass(), copy.getClass());
            TreeMap<Integer, String> copied = stored(copy);
            TreeMap<Integer, String> source = stored(original);
            copied.remove(57);
            source.remove(57);
            assertEquals("copy of type " + original.getType(), source, copied);
        }
        // the screens go away, and the live data sources stop with their last element
        view.clearElements();
        reloaded.clearElements();
    }

    /** Same class, geometry, place in its group and stored attributes. */
    private static void assertSame(XElement original, XElement back) {
        String type = "type " + original.getType();
        assertEquals(type, original.getClass(), back.getClass());
        assertEquals(type, original.getType(), back.getType());
        if (!(original instanceof GroupElement)) {
            assertEquals(type, original.x, back.x);
            assertEquals(type, original.y, back.y);
            assertEquals(type, original.width, back.width);
            assertEquals(type, original.height, back.height);
        }
        assertEquals(type, original.right, back.right);
        assertEquals(type, original.bottom, back.bottom);
        assertEquals(type, stored(original), stored(back));
    }

    private static XScreenItem save(XElement element) {
        element.saveToConfig();
        List<XAttribute> added = new ArrayList<XAttribute>();
        element.collectChanges(added, new ArrayList<XAttribute>(), new ArrayList<XAttribute>());
        ((ElementInfo) element.attrs.getItemInfo()).setElements(added);
        return element.attrs;
    }

    /** The attributes the element would store for a new item. */
    private static TreeMap<Integer, String> stored(XElement element) {
        XScreenItem item = element.attrs;
        element.attrs = element instanceof GroupElement ? new XGroupItem(item.getItemId(), item.getScreenId(),
                new ElementInfo(element.getType())) : new XScreenItem(item.getItemId(), item.getScreenId(),
                new ElementInfo(element.getType()));
        List<XAttribute> added = new ArrayList<XAttribute>();
        element.collectChanges(added, new ArrayList<XAttribute>(), new ArrayList<XAttribute>());
        element.attrs = item;
        TreeMap<Integer, String> values = new TreeMap<Integer, String>();
        for (XAttribute attribute : added) {
            values.put(attribute.getAttrId(), attribute.getValue());
        }
        return values;
    }
}
