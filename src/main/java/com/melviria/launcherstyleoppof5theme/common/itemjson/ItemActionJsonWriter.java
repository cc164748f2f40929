/*
 * Serializes launcher items into JSON objects whose keys match what ItemActionJsonParser reads,
 * copying their icons into an export folder along the way. getItemJson dispatches on the runtime
 * class of the item to one builder per kind. The folder builder calls back into getItemJson for
 * each child, so folders nest recursively. The app and shortcut builders write their icon under
 * res/drawable inside exportDir and store a @drawable reference. Any JSON or icon write failure
 * discards that item's whole object, and a parent folder then silently skips it.
 */
package com.melviria.launcherstyleoppof5theme.common.itemjson;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.go.gl.graphics.BitmapTexture;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.xscreen.export.BaseWriter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemActionJsonWriter {

	/**
	 * Returns null for a null info, for any other ItemInfo subclass, and whenever the chosen
	 * builder fails.
	 */
	public JSONObject getItemJson(File exportDir, BaseWriter baseWriter, ItemInfo info) {
		JSONObject itemJsonObj = null;
		if (info == null) {
			return null;
		}
		if (info instanceof AppInfo) {
			itemJsonObj = getAppItemJson(exportDir, baseWriter, (AppInfo) info);
		} else if (info instanceof ShortcutInfo) {
			itemJsonObj = getShortcutItemJson(exportDir, baseWriter, (ShortcutInfo) info);
		} else if (info instanceof FolderInfo) {
			itemJsonObj = getFolderItemJson(exportDir, baseWriter, (FolderInfo) info);
		} else if (info instanceof FakeInfo) {
			itemJsonObj = getFakeItemJson(exportDir, baseWriter, (FakeInfo) info);
		}
		return itemJsonObj;
	}

	public JSONObject getAppItemJson(File exportDir, BaseWriter baseWriter,
			AppInfo itemInfo) {
		JSONObject itemJsonObj = null;
		if (itemInfo == null) {
			return null;
		}
		// Each key is added only when its value is non-null, so the parser's defaults fill the
		// gaps on read-back.
		itemJsonObj = new JSONObject();
		String imgstr = null;
		try {
			int type = itemInfo.getItemType();
			itemJsonObj.put("type", type);
			Intent intent = itemInfo.getIntent();
			if (intent != null) {
				itemJsonObj.put("intent", intent.toUri(0));
			}

			ComponentName componentName = itemInfo.getComponentName();
			if (componentName != null) {
				itemJsonObj.put("component_name", componentName.flattenToString());
			}

			String title = itemInfo.getTitle();
			if (title != null) {
				itemJsonObj.put("title", title);
			}
			
			// Icon export runs after the other keys are in place, but an IOException here still
			// nulls the whole object, so one unwritable icon drops the item entirely; a missing
			// icon merely omits img.
			imgstr = exportAppIcon(exportDir, baseWriter, itemInfo);
			if (imgstr != null) {
				itemJsonObj.put("img", imgstr);
			}
			if (Logger.isDebugEnabled()) {
				Logger.debug(ItemActionJsonWriter.class, "getItemActionJson", "appinfo : " + itemJsonObj.toString());
			}
		} catch (JSONException e) {
			itemJsonObj = null;
			Logger.error(ItemActionJsonWriter.class, "getItemActionJson", "", e);
		} catch (IOException e) {
			itemJsonObj = null;
			Logger.error(ItemActionJsonWriter.class, "getItemActionJson", "", e);
		}
		return itemJsonObj;
	}
	
	public JSONObject getShortcutItemJson(File exportDir, BaseWriter baseWriter,
			ShortcutInfo itemInfo) {
		JSONObject itemJsonObj = null;
		if (itemInfo == null) {
			return null;
		}
		itemJsonObj = new JSONObject();
		String imgstr = null;
		try {
			int type = itemInfo.getItemType();
			itemJsonObj.put("type", type);
			Intent intent = itemInfo.getIntent();
			if (intent != null) {
				itemJsonObj.put("intent", intent.toUri(0));
			}

			ComponentName componentName = itemInfo.getComponentName();
			if (componentName != null) {
				itemJsonObj.put("component_name", componentName.flattenToString());
			}

			// The shortcut's name is stored under title, the same key the app builder uses for
			// getTitle.
			String title = itemInfo.getShortcutName();
			if (title != null) {
				itemJsonObj.put("title", title);
			}
			
			imgstr = exportShortcutIcon(exportDir, baseWriter, itemInfo);
			if (imgstr != null) {
				itemJsonObj.put("img", imgstr);
			}
			if (Logger.isDebugEnabled()) {
				Logger.debug(ItemActionJsonWriter.class, "getItemActionJson", "shutcutInfo : " + itemJsonObj.toString());
			}
		} catch (JSONException e) {
			itemJsonObj = null;
			Logger.error(ItemActionJsonWriter.class, "getItemActionJson", "", e);
		} catch (IOException e) {
			itemJsonObj = null;
			Logger.error(ItemActionJsonWriter.class, "getItemActionJson", "", e);
		}
		return itemJsonObj;
	}
	
	/**
	 * Only type and the id are stored; on read, resolveTitle looks the name up again by
	 * fake_item_id.
	 */
	public static JSONObject getFakeItemJson(File exportDir,BaseWriter baseWriter, FakeInfo itemInfo) {
		JSONObject itemJsonObj = null;
		if (itemInfo == null) {
			return null;
		}
		itemJsonObj = new JSONObject();
		try {
			int type = itemInfo.getItemType();
			itemJsonObj.put("type", type);
			itemJsonObj.put("fake_item_id", itemInfo.getId());
			if (Logger.isDebugEnabled()) {
				Logger.debug(ItemActionJsonWriter.class, "getItemActionJson", "fakeInfo : " + itemJsonObj.toString());
			}
		} catch (JSONException e) {
			itemJsonObj = null;
			Logger.error(ItemActionJsonWriter.class, "getItemActionJson", "", e);
		}
		return itemJsonObj;
	}
	
	public JSONObject getFolderItemJson(File exportDir, BaseWriter baseWriter,
			FolderInfo itemInfo) {
		JSONObject itemJsonObj = null;
		if (itemInfo == null) {
			return null;
		}
		itemJsonObj = new JSONObject();
		try {
			int type = itemInfo.getItemType();
			itemJsonObj.put("type", type);

			String title = itemInfo.getFolderName();
			if (title != null) {
				itemJsonObj.put("title", title);
			}
			
			// Children are fetched by folder id from the FolderItemManager singleton; a null or
			// empty list writes no folder_item_list key at all, which the parser reads back as
			// subItems null.
			List<FolderItem> items = FolderItemManager.getInstance().getFolderItems(itemInfo.getId());
			if (items != null && items.size() > 0) {
				JSONArray itemArrayObj = new JSONArray();
				for (FolderItem item : items) {
					ItemInfo info = item.getItemInfo();
					// Entries without an ItemInfo, and children whose JSON build failed, are
					// skipped, so the array can be shorter than items.
					if (info == null) {
						continue;
					}
					JSONObject tempObj = getItemJson(exportDir, baseWriter, info);
					if (tempObj != null) {
						itemArrayObj.put(tempObj);
					}
				}
				itemJsonObj.put("folder_item_list", itemArrayObj);
			}

			if (Logger.isDebugEnabled()) {
				Logger.debug(ItemActionJsonWriter.class, "getItemActionJson", "folderInfo : " + itemJsonObj.toString());
			}
		} catch (JSONException e) {
			itemJsonObj = null;
			Logger.error(ItemActionJsonWriter.class, "getItemActionJson", "", e);
		}
		return itemJsonObj;
	}
	
	private String exportAppIcon(File exportDir, BaseWriter baseWriter, AppInfo itemInfo) throws IOException {
		if (exportDir == null || baseWriter == null) {
			return null;
		}

		String drawableFolderPath = "res" + File.separator + "drawable" + File.separator;
		File drawableFolder = new File(exportDir, drawableFolderPath);

		// The file name carries no extension; the same name is used both on disk and in the
		// drawable reference.
		String fileName = baseWriter.uniqueName("exported_");
		File exportFile = new File(drawableFolder, fileName);

		String imgPath = itemInfo.getImgPath();
		File existedFile = (imgPath == null) ? null: new File(imgPath);

		boolean writeSuccess = true;
		// An existing image file at imgPath is copied as-is in preference to re-encoding the
		// in-memory bitmap.
		if (existedFile != null && existedFile.exists()) {
			if (!FileUtils.copyFile(existedFile, exportFile)) {
				throw new IOException();
			}
		} else {
			Bitmap bitmap = itemInfo.getIconBitmap();
			// A recycled bitmap cannot be compressed, so it is passed to
			// BitmapTexture.restoreBitmapFromNativeMemory first; if that returns null, the item is
			// exported without img.
			if (bitmap != null && bitmap.isRecycled()) {
				bitmap = BitmapTexture.restoreBitmapFromNativeMemory(bitmap);
			}
			if (bitmap != null) {
				// A failed copy or save is raised as IOException so the caller drops the whole
				// item, unlike a missing bitmap, which only omits img.
				if (!FileUtils.saveBitmapDefault(bitmap, exportFile)) {
					throw new IOException();
				}
			} else {
				writeSuccess = false;
			}
		}

		String img = null;
		if (writeSuccess) {
			img = "@drawable/" + fileName;
		}
		return img;
	}
	
	/**
	 * Same steps as exportAppIcon, applied to a shortcut's image path and bitmap, with the same
	 * null and failure outcomes.
	 */
	private String exportShortcutIcon(File exportDir, BaseWriter baseWriter, ShortcutInfo itemInfo) throws IOException {
		if (exportDir == null || baseWriter == null) {
			return null;
		}

		String drawableFolderPath = "res" + File.separator + "drawable" + File.separator;
		File drawableFolder = new File(exportDir, drawableFolderPath);

		String fileName = baseWriter.uniqueName("exported_");
		File exportFile = new File(drawableFolder, fileName);

		String imgPath = itemInfo.getImgPath();
		File existedFile = (imgPath == null) ? null: new File(imgPath);

		boolean writeSuccess = true;
		if (existedFile != null && existedFile.exists()) {
			if (!FileUtils.copyFile(existedFile, exportFile)) {
				throw new IOException();
			}
		} else {
			Bitmap bitmap = itemInfo.getIconBitmap();
			if (bitmap != null && bitmap.isRecycled()) {
				bitmap = BitmapTexture.restoreBitmapFromNativeMemory(bitmap);
			}
			if (bitmap != null) {
				if (!FileUtils.saveBitmapDefault(bitmap, exportFile)) {
					throw new IOException();
				}
			} else {
				writeSuccess = false;
			}
		}

		String img = null;
		if (writeSuccess) {
			img = "@drawable/" + fileName;
		}
		return img;
	}
}
