/*
 * Loads shortcut rows from the content provider into ShortcutInfo objects, and inserts or deletes
 * single shortcuts through the same ContentResolver. When reading, the stored package and class
 * names are combined into a ComponentName and the stored intent string is parsed back into an
 * Intent, each only when its columns are present. Every resulting ShortcutInfo also gets the
 * caller's Context attached.
 */
package com.melviria.launcherstyleoppof5theme.common.database;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ShortcutTable;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class ShortcutDao {

	private ContentResolver resolver = null;

	public ShortcutDao(ContentResolver resolver) {
		super();
		this.resolver = resolver;
	}

	public List<ShortcutInfo> queryShortcutList(Context ctx) {
		List<ShortcutInfo> shortcutInfoList = new ArrayList<ShortcutInfo>();
		// Every row and column comes back in provider order; a null or empty cursor gives an empty
		// list.
		Cursor cursor = resolver.query(ShortcutTable.CONTENT_URI, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int screenItemIdColumnIndex = cursor.getColumnIndex("screen_item_id");
				int idColumnIndex = cursor
						.getColumnIndex("id");
				int pkgNameColumnIndex = cursor
						.getColumnIndex("package_name");
				int clsNameColumnIndex = cursor.getColumnIndex("class_name");
				int intentUriColumnIndex = cursor.getColumnIndex("intent");
				int titleColumnIndex = cursor.getColumnIndex("title");
				int imgPathColumnIndex = cursor.getColumnIndex("img_path");
				do {
					int screenItemId = cursor.getInt(screenItemIdColumnIndex);
					int id = cursor.getInt(idColumnIndex);
					String packageName = cursor.getString(pkgNameColumnIndex);
					String className = cursor.getString(clsNameColumnIndex);
					String intentUri = cursor.getString(intentUriColumnIndex);
					String title = cursor.getString(titleColumnIndex);
					String imgPath = cursor.getString(imgPathColumnIndex);
					// Both names are needed; if either column is null, the shortcut gets a null
					// ComponentName.
					ComponentName cn = null;
					if (packageName != null
							&& className != null) {
						cn = new ComponentName(packageName, className);
					}

					Intent intent = null;
					if (intentUri != null) {
						try {
							// A malformed string is logged and leaves intent null, but the
							// shortcut is still built and added to the list.
							intent = Intent.parseUri(intentUri, 0);
						} catch (URISyntaxException e) {
							Logger.error(
									getClass(),
									"queryShortcutList",
									"Parse shortcut intent Uri error, please check!",
									e);
						}
					}
					ShortcutInfo shortcutInfo = new ShortcutInfo(id, cn);
					shortcutInfo.setContext(ctx);
					shortcutInfo.setScreenItemId(screenItemId);
					shortcutInfo.setTitle(title);
					shortcutInfo.setImgPath(imgPath);
					shortcutInfo.setIntent(intent);
					shortcutInfoList.add(shortcutInfo);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return shortcutInfoList;
	}
	
	public void insertShortcut(ShortcutInfo shortcutInfo){
		// A null shortcut is ignored, and the Uri returned by insert is discarded.
		if (shortcutInfo != null) {
			resolver.insert(ShortcutTable.CONTENT_URI,
					shortcutInfo.toContentValues());
		}
	}
	
	public boolean deleteShortcut(ShortcutInfo shortcutInfo) {
		boolean isSuccess = false;
		if (shortcutInfo != null) {
			if (Logger.isEnabled()) {
				Logger.debug(getClass(), "deleteShortcutInfo", "--"
						+ shortcutInfo);
			}
			String where = "id = ?";
			String[] selectionArgs = new String[] { Integer
					.toString(shortcutInfo.getId()) };
			int deleteCount = resolver.delete(ShortcutTable.CONTENT_URI,
					where, selectionArgs);
			// True only when at least one row with the shortcut's id was deleted; a null shortcut
			// or no match gives false.
			if (deleteCount > 0) {
				isSuccess = true;
			}
		}
		return isSuccess;
	}

}
