/*
 * Builds the XElement for a workspace item from an integer type id. createElementFromItem reads
 * the id from the item's ElementInfo and passes the item into the chosen constructor or manager
 * call. createElementOfType builds an unbound element for a bare id. Ids 0 to 4 and 10000 are
 * constructed directly, and ids 5 to 35 go to the battery, time, weather and music singletons,
 * which pick the concrete class. Any id without a case, such as 28, yields null, so callers must
 * check the result.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.BatteryMonitor;
import com.melviria.launcherstyleoppof5theme.common.manager.MusicManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TimeChangeNotifier;
import com.melviria.launcherstyleoppof5theme.common.manager.WeatherManager;

public class ElementFactory {
    /**
     * Used when a view already exists; the result is always a HostedViewInfo, whatever id the item
     * stores.
     */
    public static XElement createElement(XScreenItem item, GLView view) {
        return new HostedViewInfo(item, view);
    }

    /**
     * Throws ClassCastException if the item's info is not an ElementInfo, and returns null for ids
     * with no case, for example 28 or 36.
     */
    public static XElement createElementFromItem(XScreenItem item) {
        XElement info = null;
        int id = ((ElementInfo) item.getItemInfo()).getId();
        // Each id is the built class's getType(), so a stored or copied element comes back as the
        // same class. Case order does not matter; 10000 is GroupElement.getType().
        switch (id) {
            case 0:
                info = new XElementText(item);
                break;
            case 1:
                info = new XScreenImageElement(item);
                break;
            case 2:
                info = new ShapeColorItem(item);
                break;
            case 5:
                info = BatteryMonitor.getInstance().createWidgetData(item);
                break;
            case 6:
                info = BatteryMonitor.getInstance().createEntryData(item);
                break;
            case 7:
                info = BatteryMonitor.getInstance().createHolderData(item);
                break;
            // Ids 8 to 12 share one call, and the id is passed on so the time manager can tell
            // them apart; 13 and 14 have their own methods. These manager calls get the item
            // wrapped in an Object array, while the weather and music calls below get it directly.
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                info = TimeChangeNotifier.getInstance().createItem(id, new Object[]{item});
                break;
            case 13:
                info = TimeChangeNotifier.getInstance().createDefaultItem(new Object[]{item});
                break;
            case 14:
                info = TimeChangeNotifier.getInstance().createHeaderItem(new Object[]{item});
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                info = TimeChangeNotifier.getInstance().createIndexedItem(id, new Object[]{item});
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                info = WeatherManager.getInstance().createItem(id, item);
                break;
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                info = MusicManager.getInstance().createRequest(id, item);
                break;
            case 3:
                info = new PolygonShapeInfo(item);
                break;
            case 4:
                info = new ImageShapeData(item);
                break;
            case 10000:
                info = new GroupElement(item);
                break;
        }
        return info;
    }

    /**
     * Matches createElementFromItem case for case but builds elements with no backing item. Where
     * a manager call took the item, an empty Object array is passed instead, and ids 5 and 14 use
     * no-argument calls. Unlisted ids again give null.
     */
    public static XElement createElementOfType(int type) {
        XElement info = null;
        switch (type) {
            case 0:
                info = new XElementText();
                break;
            case 1:
                info = new XScreenImageElement();
                break;
            case 2:
                info = new ShapeColorItem();
                break;
            case 5:
                info = BatteryMonitor.getInstance().createWidgetData();
                break;
            case 6:
                info = BatteryMonitor.getInstance().createEntryData(new Object[0]);
                break;
            case 7:
                info = BatteryMonitor.getInstance().createHolderData(new Object[0]);
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                info = TimeChangeNotifier.getInstance().createItem(type, new Object[0]);
                break;
            case 13:
                info = TimeChangeNotifier.getInstance().createDefaultItem(new Object[0]);
                break;
            case 14:
                info = TimeChangeNotifier.getInstance().createHeaderItem();
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                info = TimeChangeNotifier.getInstance().createIndexedItem(type, new Object[0]);
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                info = WeatherManager.getInstance().createItem(type, new Object[0]);
                break;
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                info = MusicManager.getInstance().createRequest(type, new Object[0]);
                break;
            case 3:
                info = new PolygonShapeInfo();
                break;
            case 4:
                info = new ImageShapeData();
                break;
            case 10000:
                info = new GroupElement();
                break;
        }
        return info;
    }
}
