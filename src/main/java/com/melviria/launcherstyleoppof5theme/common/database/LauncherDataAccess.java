/*
 * Reads and writes the launcher's stored layout through a ContentResolver over five provider
 * tables: screens, per-screen layout rows, grid items, free-placed items and the attributes of
 * free-placed items. Each load method walks a cursor, turns every row into a model object and, for
 * items, resolves the item's source from its type and reference id through createItemSource and
 * the manager singletons. loadWidgets calls loadAttributes for each item of type 5 or 6, and
 * loadScreens reads screen rows before it merges layout rows into them. Write methods take row
 * contents from the models' own toContentValues or operation builders, and the batch methods send
 * them in one applyBatch call.
 */
package com.melviria.launcherstyleoppof5theme.common.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenItemTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.XAttributeTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.XScreenTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.XScreenItemTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenTable;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.AppWidgetRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ShortcutManager;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.items.XGroupItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class LauncherDataAccess {
    /**
     * Set once by the constructor and used by every query, insert, update, delete and batch call
     * in this class.
     */
    private ContentResolver resolver = null;

    public LauncherDataAccess(ContentResolver contentResolver) {
        this.resolver = contentResolver;
    }

    /**
     * Reads every grid-item row, with no selection and no sort order, so the list comes back in
     * provider order. A null cursor or an empty table gives an empty list.
     */
    public List<ScreenItem> loadItems(Context context) {
        ArrayList items = new ArrayList();
        Cursor cursor = this.resolver.query(ScreenItemTable.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Column indexes are looked up once, before the loop, because they are the
                    // same for every row.
                    int idColumn = cursor.getColumnIndex("id");
                    int itemTypeColumn = cursor.getColumnIndex("item_type");
                    int refIdColumn = cursor.getColumnIndex("ref_id");
                    int screenIdColumn = cursor.getColumnIndex("screen_id");
                    int cellXColumn = cursor.getColumnIndex("cell_x");
                    int cellYColumn = cursor.getColumnIndex("cell_y");
                    int spanXColumn = cursor.getColumnIndex("span_x");
                    int spanYColumn = cursor.getColumnIndex("span_y");
                    int isAdColumn = cursor.getColumnIndex("is_ad");
                    int isUserDefColumn = cursor.getColumnIndex("is_user_def");
                    int imgResColumn = cursor.getColumnIndex("img_res");
                    int imgPathColumn = cursor.getColumnIndex("img_path");
                    int titleResColumn = cursor.getColumnIndex("title_res");
                    int titleColumn = cursor.getColumnIndex("title");
                    do {
                        int id = cursor.getInt(idColumn);
                        int itemType = cursor.getInt(itemTypeColumn);
                        int refId = cursor.getInt(refIdColumn);
                        int screenId = cursor.getInt(screenIdColumn);
                        int cellX = cursor.getInt(cellXColumn);
                        int cellY = cursor.getInt(cellYColumn);
                        int spanX = cursor.getInt(spanXColumn);
                        int spanY = cursor.getInt(spanYColumn);
                        // Flags are stored as integers, and only the value 1 counts as true, so a
                        // stored 0 or 2 both give false.
                        boolean isAd = cursor.getInt(isAdColumn) == 1;
                        boolean isUserDef = cursor.getInt(isUserDefColumn) == 1;
                        // The row holds resource names as strings, and ResourceUtil turns them
                        // into resource ids with the given context, once for the image and once
                        // for the title.
                        int imageResource = ResourceUtil.getImageResource(context, cursor.getString(imgResColumn));
                        String imgPath = cursor.getString(imgPathColumn);
                        int titleResource = ResourceUtil.getTitleResource(context, cursor.getString(titleResColumn));
                        String title = cursor.getString(titleColumn);
                        // The source is resolved for each row. A type that createItemSource does
                        // not handle leaves the item with a null source.
                        ScreenItem screenItem = new ScreenItem(id, screenId, createItemSource(itemType, refId));
                        screenItem.setCellPosition(cellX, cellY);
                        screenItem.setSpan(spanX, spanY);
                        screenItem.setAd(isAd);
                        screenItem.setUserDef(isUserDef);
                        screenItem.setImgRes(imageResource);
                        screenItem.setImgPath(imgPath);
                        screenItem.setTitleRes(titleResource);
                        screenItem.setTitle(title);
                        items.add(screenItem);
                    } while (cursor.moveToNext());
                }
            } finally {
                // The finally block closes the cursor even when a getter, a setter or a resource
                // lookup throws partway through the rows.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return items;
    }

    /**
     * Counts grid items of type 1 (resolved through AppManager by createItemSource) that point at
     * refId. Only the id column is fetched because only the row count is used, and a null cursor
     * counts as 0.
     */
    public int countItemsForRef(int refId) {
        Cursor cursor = this.resolver.query(ScreenItemTable.CONTENT_URI, new String[]{"id"}, "item_type = ? and ref_id = ?", new String[]{Integer.toString(1), Integer.toString(refId)}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Does the same count as countItemsForRef, but over the free-placed item table.
     */
    public int countWidgetsForRef(int refId) {
        Cursor cursor = this.resolver.query(XScreenItemTable.CONTENT_URI, new String[]{"id"}, "item_type = ? and ref_id = ?", new String[]{Integer.toString(1), Integer.toString(refId)}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Works in two passes. The first reads all free-placed item rows and closes the cursor, and
     * the second loads attributes, so at most one cursor is open at a time.
     */
    public List<XScreenItem> loadWidgets(Context context) {
        XScreenItem xScreenItem;
        ArrayList items = new ArrayList();
        Cursor cursor = this.resolver.query(XScreenItemTable.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int idColumn = cursor.getColumnIndex("id");
                    int itemTypeColumn = cursor.getColumnIndex("item_type");
                    int refIdColumn = cursor.getColumnIndex("ref_id");
                    int screenIdColumn = cursor.getColumnIndex("screen_id");
                    int xColumn = cursor.getColumnIndex("x");
                    int yColumn = cursor.getColumnIndex("y");
                    int heightColumn = cursor.getColumnIndex("height");
                    int widthColumn = cursor.getColumnIndex("width");
                    int groupIdColumn = cursor.getColumnIndex("group_id");
                    int zOrderColumn = cursor.getColumnIndex("z_order");
                    int visibleColumn = cursor.getColumnIndex("visible");
                    int lockedColumn = cursor.getColumnIndex("locked");
                    int guideSelectActionColumn = cursor.getColumnIndex("guide_selectaction");
                    int titleColumn = cursor.getColumnIndex("title");
                    int imgPathColumn = cursor.getColumnIndex("img_path");
                    do {
                        int id = cursor.getInt(idColumn);
                        int itemType = cursor.getInt(itemTypeColumn);
                        int refId = cursor.getInt(refIdColumn);
                        int screenId = cursor.getInt(screenIdColumn);
                        int x = cursor.getInt(xColumn);
                        int y = cursor.getInt(yColumn);
                        int height = cursor.getInt(heightColumn);
                        int width = cursor.getInt(widthColumn);
                        int groupId = cursor.getInt(groupIdColumn);
                        int zOrder = cursor.getInt(zOrderColumn);
                        boolean visible = cursor.getInt(visibleColumn) == 1;
                        boolean locked = cursor.getInt(lockedColumn) == 1;
                        boolean guideSelectAction = cursor.getInt(guideSelectActionColumn) == 1;
                        String title = cursor.getString(titleColumn);
                        String imgPath = cursor.getString(imgPathColumn);
                        ItemInfo itemSource = createItemSource(itemType, refId);
                        // Type 6 builds a group item. Every other type, including 5, builds a
                        // plain XScreenItem.
                        if (itemType == 6) {
                            xScreenItem = new XGroupItem(id, screenId, itemSource);
                        } else {
                            xScreenItem = new XScreenItem(id, screenId, itemSource);
                        }
                        // The stored x and y go into the cell position, and width and height are
                        // set separately instead of as a span.
                        xScreenItem.setCellPosition(x, y);
                        xScreenItem.setWidth(width);
                        xScreenItem.setHeight(height);
                        xScreenItem.setGroupId(groupId);
                        xScreenItem.setZOrder(zOrder);
                        xScreenItem.setVisible(visible);
                        xScreenItem.setLocked(locked);
                        xScreenItem.setGuideSelectAction(guideSelectAction);
                        xScreenItem.setTitle(title);
                        xScreenItem.setImgPath(imgPath);
                        items.add(xScreenItem);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Element and group items carry their attributes in a separate table
        Iterator it = items.iterator();
        while (it.hasNext()) {
            XScreenItem loadedItem = (XScreenItem) it.next();
            // Each item of type 5 or 6 costs one more attribute query. The ElementInfo cast holds
            // because createItemSource returns a new ElementInfo for exactly these two types.
            if (loadedItem.getItemType() == 5 || loadedItem.getItemType() == 6) {
                ((ElementInfo) loadedItem.getItemInfo()).setElements(loadAttributes(loadedItem.getItemId()));
            }
        }
        return items;
    }

    /**
     * Returns the attribute rows for one item, in provider order, and an empty list on a null
     * cursor. Every XAttribute is built with the itemId argument, not an id read from the row.
     */
    public List<XAttribute> loadAttributes(int itemId) {
        ArrayList attributes = new ArrayList();
        Cursor cursor = this.resolver.query(XAttributeTable.CONTENT_URI, null, "x_screen_item_id = ?", new String[]{Integer.toString(itemId)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int attrIdColumn = cursor.getColumnIndex("attr_id");
                    int attrValueColumn = cursor.getColumnIndex("attr_value");
                    do {
                        attributes.add(new XAttribute(itemId, cursor.getInt(attrIdColumn), cursor.getString(attrValueColumn)));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return attributes;
    }

    /**
     * Collects the attr_value of every attribute row whose attr_id is 62, read as integers. The
     * HashSet drops duplicates, so three rows holding 7, 7 and 9 give the set {7, 9}.
     */
    public HashSet<Integer> loadAppIds() {
        HashSet<Integer> appIds = new HashSet<>();
        String[] projection = {"attr_value"};
        Cursor cursor = null;
        try {
            try {
                cursor = this.resolver.query(XAttributeTable.CONTENT_URI, projection, "attr_id=62", null, null);
                // A null cursor makes moveToFirst throw. The catch logs the error and returns the
                // empty set.
                if (cursor.moveToFirst()) {
                    do {
                        appIds.add(cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Any other Exception while reading is logged, and the ids gathered so far are
                // returned after the cursor is closed below.
                Logger.log(getClass(), "queryAppIdsFromXAttribute", "", e);
                if (cursor == null) {
                    return appIds;
                }
            }
            cursor.close();
            return appIds;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Inserts the item row first and then, for types 5 and 6, bulk-inserts the element attributes.
     * The Uri returned by insert is ignored, so each attribute row keeps whatever item id its
     * XAttribute already carries.
     */
    public void insertWidget(XScreenItem xScreenItem) {
        if (xScreenItem != null) {
            this.resolver.insert(XScreenItemTable.CONTENT_URI, xScreenItem.toContentValues());
            if (5 == xScreenItem.getItemType() || 6 == xScreenItem.getItemType()) {
                insertAttributes(((ElementInfo) xScreenItem.getItemInfo()).getElements());
            }
        }
    }

    /**
     * Issues a delete on the item table only. Attribute rows are removed separately through
     * removeAttributesByItemId.
     */
    public void deleteWidget(XScreenItem xScreenItem) {
        if (xScreenItem != null) {
            StringBuilder sb = new StringBuilder();
            // Turns the id into its decimal string for the selection argument, the same as
            // Integer.toString does in the other methods.
            sb.append("");
            sb.append(xScreenItem.getItemId());
            this.resolver.delete(XScreenItemTable.CONTENT_URI, "id=?", new String[]{sb.toString()});
        }
    }

    /**
     * Deletes every attribute row that belongs to the given item, whatever its attr_id.
     */
    public void removeAttributesByItemId(int itemId) {
        this.resolver.delete(XAttributeTable.CONTENT_URI, "x_screen_item_id=?", new String[]{Integer.toString(itemId)});
    }

    /**
     * Overwrites the row with the same id with the item's full value set. Attributes are not
     * touched here; applyAttributeUpdateBatch handles them.
     */
    public void updateWidget(XScreenItem xScreenItem) {
        if (xScreenItem != null) {
            this.resolver.update(XScreenItemTable.CONTENT_URI, xScreenItem.toContentValues(), "id = ?", new String[]{Integer.toString(xScreenItem.getItemId())});
        }
    }

    /**
     * Uses the application instance as the Context for toContentValues, so callers need not pass
     * one.
     */
    public void updateItem(ScreenItem screenItem) {
        if (screenItem != null) {
            this.resolver.update(ScreenItemTable.CONTENT_URI, screenItem.toContentValues(LauncherApplication.getInstance()), "id = ?", new String[]{Integer.toString(screenItem.getItemId())});
        }
    }

    /**
     * Returns the row count that bulkInsert reports. A null or empty list returns 0 without
     * calling the provider, and three attributes become one bulkInsert call carrying three
     * ContentValues.
     */
    public int insertAttributes(List<XAttribute> attributes) {
        if (attributes == null || attributes.size() <= 0) {
            return 0;
        }
        ContentValues[] valuesArray = new ContentValues[attributes.size()];
        for (int i = 0; i < attributes.size(); i++) {
            valuesArray[i] = attributes.get(i).toContentValues();
        }
        return this.resolver.bulkInsert(XAttributeTable.CONTENT_URI, valuesArray);
    }

    /**
     * Builds one delete operation per attribute and applies them all in a single batch. Returns
     * false for a null or empty list or when applyBatch throws, and true otherwise.
     */
    public boolean applyAttributeDeleteBatch(List<XAttribute> attributes) {
        if (attributes == null || attributes.size() <= 0) {
            return false;
        }
        ArrayList operations = new ArrayList(attributes.size());
        for (XAttribute xAttribute : attributes) {
            operations.add(xAttribute.toDeleteOperation());
        }
        try {
            // The authority string must match the provider that serves these table URIs, or
            // applyBatch throws and the method returns false.
            this.resolver.applyBatch("com.melviria.launcherstyleoppof5theme.provider.LauncherProvider", operations);
            return true;
        } catch (Exception e) {
            Logger.log(getClass(), "updateScreenListPositions", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Works like applyAttributeDeleteBatch, but with each attribute's update operation.
     */
    public boolean applyAttributeUpdateBatch(List<XAttribute> attributes) {
        if (attributes == null || attributes.size() <= 0) {
            return false;
        }
        ArrayList operations = new ArrayList(attributes.size());
        for (XAttribute xAttribute : attributes) {
            operations.add(xAttribute.toUpdateOperation());
        }
        try {
            this.resolver.applyBatch("com.melviria.launcherstyleoppof5theme.provider.LauncherProvider", operations);
            return true;
        } catch (Exception e) {
            Logger.log(getClass(), "updateScreenListPositions", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Screens come back sorted by idx ascending. Type 0 rows become ScreenInfo and type 1 rows
     * become XScreen.
     */
    public List<ScreenInfo> loadScreens(Context context) {
        ScreenInfo screenInfo;
        ArrayList screens = new ArrayList();
        Cursor cursor = this.resolver.query(ScreenTable.CONTENT_URI, null, null, null, "idx asc");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int idColumn = cursor.getColumnIndex("id");
                    int idxColumn = cursor.getColumnIndex("idx");
                    int isHomeScreenColumn = cursor.getColumnIndex("is_home_screen");
                    int screenTypeColumn = cursor.getColumnIndex("screen_type");
                    do {
                        int id = cursor.getInt(idColumn);
                        int index = cursor.getInt(idxColumn);
                        boolean isHomeScreen = cursor.getInt(isHomeScreenColumn) == 1;
                        int screenType = cursor.getInt(screenTypeColumn);
                        if (screenType == 0) {
                            screenInfo = new ScreenInfo(id, index);
                        } else {
                            // Only the XScreen entries made here can receive layout data in the
                            // second pass, because findWorkspaceScreen matches on type 1.
                            screenInfo = 1 == screenType ? new XScreen(id, index) : null;
                        }
                        screenInfo.setHomeScreen(isHomeScreen);
                        screens.add(screenInfo);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Second pass: each layout row is merged into the loaded type-1 screen with the same id.
        // Rows with no such screen are skipped, and x_pkg_id is read as a long.
        Cursor layoutCursor = this.resolver.query(XScreenTable.CONTENT_URI, null, null, null, null);
        if (layoutCursor != null) {
            try {
                if (layoutCursor.moveToFirst()) {
                    int screenIdColumn = layoutCursor.getColumnIndex("screen_id");
                    int xPkgIdColumn = layoutCursor.getColumnIndex("x_pkg_id");
                    int xPkgScreenIndexColumn = layoutCursor.getColumnIndex("x_pkg_screen_index");
                    int backGroundColumn = layoutCursor.getColumnIndex("back_ground");
                    do {
                        int screenId = layoutCursor.getInt(screenIdColumn);
                        long xPkgId = layoutCursor.getLong(xPkgIdColumn);
                        int xPkgScreenIndex = layoutCursor.getInt(xPkgScreenIndexColumn);
                        String bgImgPath = layoutCursor.getString(backGroundColumn);
                        // Each layout row triggers a linear scan of the screen list, so ten
                        // screens and ten layout rows cost up to a hundred comparisons.
                        XScreen xScreen = findWorkspaceScreen(screens, screenId);
                        if (xScreen != null) {
                            xScreen.setXPkgId(xPkgId);
                            xScreen.setXPkgScreenIndex(xPkgScreenIndex);
                            xScreen.setBgImgPath(bgImgPath);
                        }
                    } while (layoutCursor.moveToNext());
                }
            } finally {
                if (layoutCursor != null) {
                    layoutCursor.close();
                }
            }
        }
        return screens;
    }

    /**
     * Writes only the screen table row. insertScreenWithLayout also writes the layout row.
     */
    public void insertScreen(ScreenInfo screenInfo) {
        if (screenInfo != null) {
            this.resolver.insert(ScreenTable.CONTENT_URI, screenInfo.toContentValues());
        }
    }

    /**
     * Returns true only when at least one row was deleted. Layout rows are not deleted here.
     */
    public boolean deleteScreen(ScreenInfo screenInfo) {
        if (screenInfo != null) {
            return this.resolver.delete(ScreenTable.CONTENT_URI, "id = ?", new String[]{Integer.toString(screenInfo.getId())}) > 0;
        }
        return false;
    }

    /**
     * Performs two separate inserts, the screen row and then its layout row. They are not in one
     * batch, so a failure in the second leaves the first in place.
     */
    public void insertScreenWithLayout(XScreen xScreen) {
        if (xScreen != null) {
            this.resolver.insert(ScreenTable.CONTENT_URI, xScreen.toContentValues());
            this.resolver.insert(XScreenTable.CONTENT_URI, xScreen.toScreenValues());
        }
    }

    /**
     * The list must not be null, because its size is read first. An empty list sends an empty
     * batch and returns true unless the provider throws.
     */
    public boolean applyScreenBatch(List<ScreenInfo> screens) {
        ArrayList operations = new ArrayList(screens.size());
        for (ScreenInfo screenInfo : screens) {
            operations.add(screenInfo.toUpdateOperation());
        }
        try {
            this.resolver.applyBatch("com.melviria.launcherstyleoppof5theme.provider.LauncherProvider", operations);
            return true;
        } catch (Exception e) {
            Logger.log(getClass(), "updateScreenListPositions", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Works like applyScreenBatch, with one update operation per grid item. It has the same null
     * precondition and the same empty-list result.
     */
    public boolean applyItemBatch(List<ScreenItem> items) {
        ArrayList operations = new ArrayList(items.size());
        for (ScreenItem screenItem : items) {
            operations.add(screenItem.toUpdateOperation());
        }
        try {
            this.resolver.applyBatch("com.melviria.launcherstyleoppof5theme.provider.LauncherProvider", operations);
            return true;
        } catch (Exception e) {
            Logger.log(getClass(), "updateScreenItemListPositions", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns true only when the provider reports at least one deleted row, and false for a null
     * item.
     */
    public boolean deleteItem(ScreenItem screenItem) {
        if (screenItem != null) {
            return this.resolver.delete(ScreenItemTable.CONTENT_URI, "id = ?", new String[]{Integer.toString(screenItem.getItemId())}) > 0;
        }
        return false;
    }

    /**
     * Inserts the row that the item builds with the application context. The returned Uri is
     * ignored.
     */
    public void insertItem(ScreenItem screenItem) {
        if (screenItem != null) {
            this.resolver.insert(ScreenItemTable.CONTENT_URI, screenItem.toContentValues(LauncherApplication.getInstance()));
        }
    }

    /**
     * Clears the flag on every screen row first and then sets it on screenId. Reversing the order
     * would clear the new home screen too, and an id that matches no row leaves no home screen at
     * all.
     */
    public void setHomeScreen(int screenId) {
        ContentValues contentValues = new ContentValues();
        // The same ContentValues is reused, and the second put replaces this key's value.
        contentValues.put("is_home_screen", false);
        this.resolver.update(ScreenTable.CONTENT_URI, contentValues, null, null);
        String[] selectionArgs = {Integer.toString(screenId)};
        contentValues.put("is_home_screen", true);
        this.resolver.update(ScreenTable.CONTENT_URI, contentValues, "id = ?", selectionArgs);
    }

    /**
     * Updates the layout row keyed by screen_id, matched to the screen's own id. Nothing happens
     * if no layout row exists yet.
     */
    public void updateScreenLayout(XScreen xScreen) {
        if (xScreen != null) {
            this.resolver.update(XScreenTable.CONTENT_URI, xScreen.toScreenValues(), "screen_id = ?", new String[]{Integer.toString(xScreen.getId())});
        }
    }

    /**
     * Returns the first type-1 entry with the given id, or null. The cast relies on type-1 entries
     * being the XScreen objects that loadScreens builds.
     */
    private XScreen findWorkspaceScreen(List<ScreenInfo> screens, int screenId) {
        for (ScreenInfo screenInfo : screens) {
            if (screenInfo.getScreenType() == 1 && screenInfo.getId() == screenId) {
                return (XScreen) screenInfo;
            }
        }
        return null;
    }

    // Resolves the item source for an item type and its reference id
    private ItemInfo createItemSource(int itemType, int refId) {
        // Type 1 maps to apps, 2 to fake icons, 3 to folders, 4 to widgets and 7 to shortcuts, all
        // looked up by refId in the matching singleton. Types 5 and 6 get a fresh ElementInfo,
        // whose elements loadWidgets fills in afterwards.
        if (2 == itemType) {
            return FakeIconLauncher.getFakeIcon(refId);
        }
        if (1 == itemType) {
            return AppManager.getInstance().getAppById(refId);
        }
        if (4 == itemType) {
            return AppWidgetRegistry.getInstance().findWidgetById(refId);
        }
        if (5 == itemType) {
            return new ElementInfo(refId);
        }
        if (6 == itemType) {
            return new ElementInfo(refId);
        }
        if (3 == itemType) {
            return FolderManager.getInstance().getFolderById(refId);
        }
        if (7 == itemType) {
            return ShortcutManager.getInstance().getShortcutById(refId);
        }
        // Any other type gives a null source. loadWidgets only casts types 5 and 6, which never
        // reach this line.
        return null;
    }
}
