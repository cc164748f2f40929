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

/**
 * Reads and writes the launcher provider's screen, item, widget and attribute tables through the
 * resolver given at construction.
 */
public class LauncherDataAccess {
    private ContentResolver resolver = null;

    public LauncherDataAccess(ContentResolver contentResolver) {
        this.resolver = contentResolver;
    }

    /**
     * Loads every screen item row. Returns an empty list when there is no cursor or no rows.
     */
    public List<ScreenItem> loadItems(Context context) {
        ArrayList arrayList = new ArrayList();
        Cursor query = this.resolver.query(ScreenItemTable.CONTENT_URI, null, null, null, null);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    int columnIndex = query.getColumnIndex("id");
                    int columnIndex2 = query.getColumnIndex("item_type");
                    int columnIndex3 = query.getColumnIndex("ref_id");
                    int columnIndex4 = query.getColumnIndex("screen_id");
                    int colomnCellX = query.getColumnIndex("cell_x");
                    int colomnCellY = query.getColumnIndex("cell_y");
                    int columnIndex5 = query.getColumnIndex("span_x");
                    int columnIndex6 = query.getColumnIndex("span_y");
                    int columnIndex7 = query.getColumnIndex("is_ad");
                    int columnIndex8 = query.getColumnIndex("is_user_def");
                    int columnIndex9 = query.getColumnIndex("img_res");
                    int columnIndex10 = query.getColumnIndex("img_path");
                    int columnIndex11 = query.getColumnIndex("title_res");
                    int columnIndex12 = query.getColumnIndex("title");
                    do {
                        int i = query.getInt(columnIndex);
                        int i2 = query.getInt(columnIndex2);
                        int i3 = query.getInt(columnIndex3);
                        int i4 = query.getInt(columnIndex4);
                        int i5 = query.getInt(colomnCellX);
                        int i6 = query.getInt(colomnCellY);
                        int i7 = query.getInt(columnIndex5);
                        int i8 = query.getInt(columnIndex6);
                        // Flags are stored as ints, and only exactly 1 reads as true.
                        boolean z = query.getInt(columnIndex7) == 1;
                        boolean z2 = query.getInt(columnIndex8) == 1;
                        // Stored resource names are turned into resource ids here, at load time.
                        int imageResource = ResourceUtil.getImageResource(context, query.getString(columnIndex9));
                        String string = query.getString(columnIndex10);
                        int titleResource = ResourceUtil.getTitleResource(context, query.getString(columnIndex11));
                        String string2 = query.getString(columnIndex12);
                        // The item source is resolved from the row's item type and ref id, and may
                        // be null for an unknown type.
                        ScreenItem screenItem = new ScreenItem(i, i4, createItemSource(i2, i3));
                        screenItem.setCellPosition(i5, i6);
                        screenItem.setSpan(i7, i8);
                        screenItem.setAd(z);
                        screenItem.setUserDef(z2);
                        screenItem.setImgRes(imageResource);
                        screenItem.setImgPath(string);
                        screenItem.setTitleRes(titleResource);
                        screenItem.setTitle(string2);
                        arrayList.add(screenItem);
                    } while (query.moveToNext());
                }
            } finally {
                if (query != null) {
                    query.close();
                }
            }
        }
        return arrayList;
    }

    public int countItemsForRef(int i) {
        // Counts screen items of type 1, which createItemSource resolves through AppManager, that
        // point at the given ref id. Returns 0 when the provider gives no cursor.
        Cursor query = this.resolver.query(ScreenItemTable.CONTENT_URI, new String[]{"id"}, "item_type = ? and ref_id = ?", new String[]{Integer.toString(1), Integer.toString(i)}, null);
        if (query == null) {
            return 0;
        }
        try {
            return query.getCount();
        } finally {
            query.close();
        }
    }

    public int countWidgetsForRef(int i) {
        // Same count as countItemsForRef, but over the widget item table.
        Cursor query = this.resolver.query(XScreenItemTable.CONTENT_URI, new String[]{"id"}, "item_type = ? and ref_id = ?", new String[]{Integer.toString(1), Integer.toString(i)}, null);
        if (query == null) {
            return 0;
        }
        try {
            return query.getCount();
        } finally {
            query.close();
        }
    }

    /**
     * Loads every widget item row, then attaches attributes to element and group items.
     */
    public List<XScreenItem> loadWidgets(Context context) {
        XScreenItem xScreenItem;
        ArrayList arrayList = new ArrayList();
        Cursor query = this.resolver.query(XScreenItemTable.CONTENT_URI, null, null, null, null);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    int columnIndex = query.getColumnIndex("id");
                    int columnIndex2 = query.getColumnIndex("item_type");
                    int columnIndex3 = query.getColumnIndex("ref_id");
                    int columnIndex4 = query.getColumnIndex("screen_id");
                    int columnIndex5 = query.getColumnIndex("x");
                    int columnIndex6 = query.getColumnIndex("y");
                    int columnIndex7 = query.getColumnIndex("height");
                    int columnIndex8 = query.getColumnIndex("width");
                    int columnIndex9 = query.getColumnIndex("group_id");
                    int columnIndex10 = query.getColumnIndex("z_order");
                    int columnIndex11 = query.getColumnIndex("visible");
                    int columnIndex12 = query.getColumnIndex("locked");
                    int columnIndex13 = query.getColumnIndex("guide_selectaction");
                    int columnIndex14 = query.getColumnIndex("title");
                    int columnIndex15 = query.getColumnIndex("img_path");
                    do {
                        int i = query.getInt(columnIndex);
                        int i2 = query.getInt(columnIndex2);
                        int i3 = query.getInt(columnIndex3);
                        int i4 = query.getInt(columnIndex4);
                        int i5 = query.getInt(columnIndex5);
                        int i6 = query.getInt(columnIndex6);
                        int i7 = query.getInt(columnIndex7);
                        int i8 = query.getInt(columnIndex8);
                        int i9 = query.getInt(columnIndex9);
                        int i10 = query.getInt(columnIndex10);
                        boolean z = query.getInt(columnIndex11) == 1;
                        boolean z2 = query.getInt(columnIndex12) == 1;
                        boolean z3 = query.getInt(columnIndex13) == 1;
                        String string = query.getString(columnIndex14);
                        String string2 = query.getString(columnIndex15);
                        ItemInfo createItemSource = createItemSource(i2, i3);
                        new XScreenItem(i, i4, createItemSource);
                        // Item type 6 becomes a group item. Every other type becomes a plain
                        // XScreenItem with the same id, screen and source.
                        if (i2 == 6) {
                            xScreenItem = new XGroupItem(i, i4, createItemSource);
                        } else {
                            xScreenItem = new XScreenItem(i, i4, createItemSource);
                        }
                        xScreenItem.setCellPosition(i5, i6);
                        xScreenItem.setWidth(i8);
                        xScreenItem.setHeight(i7);
                        xScreenItem.setGroupId(i9);
                        xScreenItem.setZOrder(i10);
                        xScreenItem.setVisible(z);
                        xScreenItem.setLocked(z2);
                        xScreenItem.setGuideSelectAction(z3);
                        xScreenItem.setTitle(string);
                        xScreenItem.setImgPath(string2);
                        arrayList.add(xScreenItem);
                    } while (query.moveToNext());
                }
            } finally {
                if (query != null) {
                    query.close();
                }
            }
        }
        // Element and group items carry their attributes in a separate table
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            XScreenItem xScreenItem2 = (XScreenItem) it.next();
            // Types 5 and 6 get an ElementInfo from createItemSource, which is what the cast
            // expects. This runs one attribute query per such item.
            if (xScreenItem2.getItemType() == 5 || xScreenItem2.getItemType() == 6) {
                ((ElementInfo) xScreenItem2.getItemInfo()).setElements(loadAttributes(xScreenItem2.getItemId()));
            }
        }
        return arrayList;
    }

    /**
     * Returns all attributes of one widget row, or an empty list when it has none.
     */
    public List<XAttribute> loadAttributes(int i) {
        ArrayList arrayList = new ArrayList();
        Cursor query = this.resolver.query(XAttributeTable.CONTENT_URI, null, "x_screen_item_id = ?", new String[]{Integer.toString(i)}, null);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    int columnIndex = query.getColumnIndex("attr_id");
                    int columnIndex2 = query.getColumnIndex("attr_value");
                    do {
                        arrayList.add(new XAttribute(i, query.getInt(columnIndex), query.getString(columnIndex2)));
                    } while (query.moveToNext());
                }
            } finally {
                if (query != null) {
                    query.close();
                }
            }
        }
        return arrayList;
    }

    /**
     * Collects the distinct int values stored under attribute id 62. Duplicates collapse in the
     * set. A query error is logged, and whatever was read so far is returned.
     */
    public HashSet<Integer> loadAppIds() {
        HashSet<Integer> hashSet = new HashSet<>();
        String[] strArr = {"attr_value"};
        Cursor cursor = null;
        try {
            try {
                cursor = this.resolver.query(XAttributeTable.CONTENT_URI, strArr, "attr_id=62", null, null);
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 is attr_value, the only column in the projection.
                        hashSet.add(cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Logger.log(getClass(), "queryAppIdsFromXAttribute", "", e);
                if (cursor == null) {
                    return hashSet;
                }
            }
            cursor.close();
            return hashSet;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public void insertWidget(XScreenItem xScreenItem) {
        if (xScreenItem != null) {
            this.resolver.insert(XScreenItemTable.CONTENT_URI, xScreenItem.toContentValues());
            // For element and group types, the attribute rows are inserted after the widget row.
            if (5 == xScreenItem.getItemType() || 6 == xScreenItem.getItemType()) {
                insertAttributes(((ElementInfo) xScreenItem.getItemInfo()).getElements());
            }
        }
    }

    /**
     * Only the widget row is deleted. Its attribute rows are removed separately through
     * removeAttributesByItemId.
     */
    public void deleteWidget(XScreenItem xScreenItem) {
        if (xScreenItem != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("");
            sb.append(xScreenItem.getItemId());
            this.resolver.delete(XScreenItemTable.CONTENT_URI, "id=?", new String[]{sb.toString()});
        }
    }

    public void removeAttributesByItemId(int i) {
        this.resolver.delete(XAttributeTable.CONTENT_URI, "x_screen_item_id=?", new String[]{Integer.toString(i)});
    }

    public void updateWidget(XScreenItem xScreenItem) {
        if (xScreenItem != null) {
            this.resolver.update(XScreenItemTable.CONTENT_URI, xScreenItem.toContentValues(), "id = ?", new String[]{Integer.toString(xScreenItem.getItemId())});
        }
    }

    public void updateItem(ScreenItem screenItem) {
        if (screenItem != null) {
            // Item values are built with the application instance as the context.
            this.resolver.update(ScreenItemTable.CONTENT_URI, screenItem.toContentValues(LauncherApplication.getInstance()), "id = ?", new String[]{Integer.toString(screenItem.getItemId())});
        }
    }

    /**
     * A null or empty list returns 0 without calling the provider. Otherwise returns the row count
     * reported by bulkInsert.
     */
    public int insertAttributes(List<XAttribute> list) {
        int length;
        if (list == null || list.size() <= 0) {
            return 0;
        }
        ContentValues[] contentValuesArr = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            contentValuesArr[i] = list.get(i).toContentValues();
        }
        length = this.resolver.bulkInsert(XAttributeTable.CONTENT_URI, contentValuesArr);
        return length;
    }

    public boolean applyAttributeDeleteBatch(List<XAttribute> list) {
        // A null or empty list returns false without calling the provider.
        if (list == null || list.size() <= 0) {
            return false;
        }
        ArrayList arrayList = new ArrayList(list.size());
        for (XAttribute xAttribute : list) {
            arrayList.add(xAttribute.toDeleteOperation());
        }
        // All operations go in one applyBatch call. Any exception is logged and reported as false.
        try {
            this.resolver.applyBatch("com.melviria.launcherstyleoppof5theme.provider.LauncherProvider", arrayList);
            return true;
        } catch (Exception e) {
            Logger.log(getClass(), "updateScreenListPositions", e.getMessage(), e);
            return false;
        }
    }

    public boolean applyAttributeUpdateBatch(List<XAttribute> list) {
        // A null or empty list returns false without calling the provider.
        if (list == null || list.size() <= 0) {
            return false;
        }
        ArrayList arrayList = new ArrayList(list.size());
        for (XAttribute xAttribute : list) {
            arrayList.add(xAttribute.toUpdateOperation());
        }
        // All operations go in one applyBatch call. Any exception is logged and reported as false.
        try {
            this.resolver.applyBatch("com.melviria.launcherstyleoppof5theme.provider.LauncherProvider", arrayList);
            return true;
        } catch (Exception e) {
            Logger.log(getClass(), "updateScreenListPositions", e.getMessage(), e);
            return false;
        }
    }

    public List<ScreenInfo> loadScreens(Context context) {
        ScreenInfo screenInfo;
        ArrayList arrayList = new ArrayList();
        ContentResolver contentResolver = this.resolver;
        // Sorted by idx ascending, so the returned list is in screen order.
        Cursor query = contentResolver.query(ScreenTable.CONTENT_URI, null, null, null, "idx asc");
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    int columnIndex = query.getColumnIndex("id");
                    int columnIndex2 = query.getColumnIndex("idx");
                    int columnIndex3 = query.getColumnIndex("is_home_screen");
                    int columnIndex4 = query.getColumnIndex("screen_type");
                    do {
                        int i = query.getInt(columnIndex);
                        int i2 = query.getInt(columnIndex2);
                        boolean z = query.getInt(columnIndex3) == 1;
                        int i3 = query.getInt(columnIndex4);
                        // Screen type 0 builds a plain ScreenInfo and type 1 builds an XScreen,
                        // which can take layout data later.
                        if (i3 == 0) {
                            screenInfo = new ScreenInfo(i, i2);
                        } else {
                            screenInfo = 1 == i3 ? new XScreen(i, i2) : null;
                        }
                        screenInfo.setHomeScreen(z);
                        arrayList.add(screenInfo);
                    } while (query.moveToNext());
                }
            } finally {
                if (query != null) {
                    query.close();
                }
            }
        }
        // Second pass: layout rows are merged into the XScreen objects built by the first pass, so
        // the screen list must be filled first. A layout row whose screen_id matches no type 1
        // screen is ignored.
        Cursor query2 = this.resolver.query(XScreenTable.CONTENT_URI, null, null, null, null);
        if (query2 != null) {
            try {
                if (query2.moveToFirst()) {
                    int columnIndex5 = query2.getColumnIndex("screen_id");
                    int columnIndex6 = query2.getColumnIndex("x_pkg_id");
                    int columnIndex7 = query2.getColumnIndex("x_pkg_screen_index");
                    int columnIndex8 = query2.getColumnIndex("back_ground");
                    do {
                        int i4 = query2.getInt(columnIndex5);
                        long j = query2.getLong(columnIndex6);
                        int i5 = query2.getInt(columnIndex7);
                        String string = query2.getString(columnIndex8);
                        XScreen findWorkspaceScreen = findWorkspaceScreen(arrayList, i4);
                        if (findWorkspaceScreen != null) {
                            findWorkspaceScreen.setXPkgId(j);
                            findWorkspaceScreen.setXPkgScreenIndex(i5);
                            findWorkspaceScreen.setBgImgPath(string);
                        }
                    } while (query2.moveToNext());
                }
            } finally {
                if (query2 != null) {
                    query2.close();
                }
            }
        }
        return arrayList;
    }

    public void insertScreen(ScreenInfo screenInfo) {
        if (screenInfo != null) {
            this.resolver.insert(ScreenTable.CONTENT_URI, screenInfo.toContentValues());
        }
    }

    /**
     * Returns true only if at least one row was deleted. A null screen returns false.
     */
    public boolean deleteScreen(ScreenInfo screenInfo) {
        if (screenInfo != null) {
            return this.resolver.delete(ScreenTable.CONTENT_URI, "id = ?", new String[]{Integer.toString(screenInfo.getId())}) > 0;
        }
        return false;
    }

    /**
     * The screen row is inserted before its layout row, which refers to it by screen id.
     */
    public void insertScreenWithLayout(XScreen xScreen) {
        if (xScreen != null) {
            this.resolver.insert(ScreenTable.CONTENT_URI, xScreen.toContentValues());
            this.resolver.insert(XScreenTable.CONTENT_URI, xScreen.toScreenValues());
        }
    }

    /**
     * The list must be non-null because there is no null check before size(). Returns false if
     * applyBatch throws.
     */
    public boolean applyScreenBatch(List<ScreenInfo> list) {
        ArrayList arrayList = new ArrayList(list.size());
        for (ScreenInfo screenInfo : list) {
            arrayList.add(screenInfo.toUpdateOperation());
        }
        try {
            this.resolver.applyBatch("com.melviria.launcherstyleoppof5theme.provider.LauncherProvider", arrayList);
            return true;
        } catch (Exception e) {
            Logger.log(getClass(), "updateScreenListPositions", e.getMessage(), e);
            return false;
        }
    }

    /**
     * The list must be non-null because there is no null check before size(). Returns false if
     * applyBatch throws.
     */
    public boolean applyItemBatch(List<ScreenItem> list) {
        ArrayList arrayList = new ArrayList(list.size());
        for (ScreenItem screenItem : list) {
            arrayList.add(screenItem.toUpdateOperation());
        }
        try {
            this.resolver.applyBatch("com.melviria.launcherstyleoppof5theme.provider.LauncherProvider", arrayList);
            return true;
        } catch (Exception e) {
            Logger.log(getClass(), "updateScreenItemListPositions", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns true only if at least one row was deleted. A null item returns false.
     */
    public boolean deleteItem(ScreenItem screenItem) {
        if (screenItem != null) {
            return this.resolver.delete(ScreenItemTable.CONTENT_URI, "id = ?", new String[]{Integer.toString(screenItem.getItemId())}) > 0;
        }
        return false;
    }

    public void insertItem(ScreenItem screenItem) {
        if (screenItem != null) {
            this.resolver.insert(ScreenItemTable.CONTENT_URI, screenItem.toContentValues(LauncherApplication.getInstance()));
        }
    }

    /**
     * The home flag is cleared on every screen row first and then set on the chosen one. Reversing
     * the two updates would wipe the new home screen too. If the id matches no row, no screen is
     * left marked as home. The two updates run separately, not as one transaction.
     */
    public void setHomeScreen(int i) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_home_screen", false);
        // A null selection makes this update apply to every screen row.
        this.resolver.update(ScreenTable.CONTENT_URI, contentValues, null, null);
        String[] strArr = {Integer.toString(i)};
        contentValues.put("is_home_screen", true);
        this.resolver.update(ScreenTable.CONTENT_URI, contentValues, "id = ?", strArr);
    }

    public void updateScreenLayout(XScreen xScreen) {
        if (xScreen != null) {
            // Layout rows are matched on screen_id, not on their own id.
            this.resolver.update(XScreenTable.CONTENT_URI, xScreen.toScreenValues(), "screen_id = ?", new String[]{Integer.toString(xScreen.getId())});
        }
    }

    /**
     * Returns the first screen of type 1 with the given id, or null. The cast relies on type 1
     * screens being XScreen instances, as loadScreens builds them.
     */
    private XScreen findWorkspaceScreen(List<ScreenInfo> list, int i) {
        for (ScreenInfo screenInfo : list) {
            if (screenInfo.getScreenType() == 1 && screenInfo.getId() == i) {
                return (XScreen) screenInfo;
            }
        }
        return null;
    }

    // Resolves the item source for an item type and its reference id
    private ItemInfo createItemSource(int i, int i2) {
        // Maps an item type to its source: 1 app, 2 fake icon, 3 folder, 4 widget, 5 and 6 a new
        // ElementInfo holding the ref id, 7 shortcut. Any other type yields null.
        if (2 == i) {
            return FakeIconLauncher.getFakeIcon(i2);
        }
        if (1 == i) {
            return AppManager.getInstance().getAppById(i2);
        }
        if (4 == i) {
            return AppWidgetRegistry.getInstance().findWidgetById(i2);
        }
        if (5 == i) {
            return new ElementInfo(i2);
        }
        if (6 == i) {
            return new ElementInfo(i2);
        }
        if (3 == i) {
            return FolderManager.getInstance().getFolderById(i2);
        }
        if (7 == i) {
            return ShortcutManager.getInstance().getShortcutById(i2);
        }
        return null;
    }
}
