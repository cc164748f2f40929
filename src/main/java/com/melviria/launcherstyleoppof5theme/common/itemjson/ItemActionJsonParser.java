/*
 * Rebuilds ItemActionInfo trees from JSON text keyed the way ItemActionJsonWriter writes it. The
 * public entry points decode one object. Each field is read by its own helper, which swallows
 * errors and returns a default: 0 for type, -1 for fake_item_id and null otherwise. A missing or
 * mistyped key therefore never aborts the whole item. Folder entries recurse through
 * parseItemAction, so the nesting depth follows the input.
 */
package com.melviria.launcherstyleoppof5theme.common.itemjson;

import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemActionJsonParser {
	public static ItemActionInfo parseItemAction(String content) {
		JSONObject json = toJsonObject(content);
		// Null input, or text that is not a JSON object, yields null rather than an exception.
		return json == null ? null : parseItemAction(json); 
	}
	
	private static List<ItemActionInfo> parseFolderItems(JSONObject json) {
		if (json == null) {
			return null;
		}

		List<ItemActionInfo> result = null;
		try {
			// getJSONArray throws when the key is missing or is not an array, so an item without
			// folder_item_list gets subItems null, not an empty list.
			JSONArray folderItemsArray = json.getJSONArray("folder_item_list");
			List<ItemActionInfo> items = new ArrayList<ItemActionInfo>();
			for (int i = 0; i < folderItemsArray.length(); i++) {
				JSONObject itemInfoObject  = folderItemsArray.getJSONObject(i);
				ItemActionInfo itemActionInfo = parseItemAction(itemInfoObject);
				items.add(itemActionInfo);
			}
			// only a fully parsed list is returned
			result = items;
		} catch (Exception e) {
		}

		return result;  
	}
	
	/**
	 * Example: {"type":2,"fake_item_id":5} yields type 2, fakeItemId 5 and null for every other
	 * field, since each absent key falls to its helper's default.
	 */
	public static ItemActionInfo parseItemAction(JSONObject json) {
		if (json == null) {
			return null;
		}
		

		ItemActionInfo itemActionInfo = new ItemActionInfo();
		itemActionInfo.type = parseType(json);
		itemActionInfo.componentName = parseComponentName(json);
		itemActionInfo.intent = parseIntent(json);
		itemActionInfo.title = parseTitle(json);
		itemActionInfo.image = parseImage(json);
		
		List<ItemActionInfo> items = parseFolderItems(json);
		itemActionInfo.subItems = items;
		itemActionInfo.fakeItemId = parseFakeItemId(json);
		itemActionInfo.packageNamesRes = parsePackageNamesRes(json);
		itemActionInfo.packageNames = parsePackageNames(json); 
		
		return itemActionInfo;
	}
	
	private static JSONObject toJsonObject(String content) {
		if (content == null) {
			return null;
		}

		JSONObject json = null;
		// "#%22;" stands for an escaped double quote
		if (content.contains("#%22;")) {
			content = content.replaceAll("#%22;", "\"");
		}

		try {
			json = new JSONObject(content);
		} catch (JSONException e) {
		}
		return json;
	}
	
	private static int parseType(JSONObject json) {
		if (json == null) {
			return 0;
		}
		int value = 0;
		try {
			// A missing key or a non-numeric value leaves 0, which resolveTitle treats as no
			// action.
			value = json.getInt("type");
		} catch (JSONException e) {
		}
		return value;
	}
	

	private static int parseFakeItemId(JSONObject json) {
		if (json == null) {
			return -1;
		}
		int value = -1;
		try {
			value = json.getInt("fake_item_id");
		} catch (JSONException e) {
		}
		return value;
	}

	private static ComponentName parseComponentName(JSONObject json) {
		if (json == null) {
			return null;
		}

		ComponentName value = null;
		try {
			String componentNameStr = json.getString("component_name");
			// unflattenFromString returns null when the string has no '/' separator, so a
			// malformed name also ends up null.
			value = ComponentName.unflattenFromString(componentNameStr);
		} catch (JSONException e) {
		}
		return value;
	}

	private static Intent parseIntent(JSONObject json) {
		if (json == null) {
			return null;
		}

		Intent intent = null;
		try {
			String intentStr = json.getString("intent");
			// Reverses the writer's toUri(0); the broad catch also covers URISyntaxException from
			// a malformed URI, leaving intent null.
			intent = Intent.parseUri(intentStr, 0);
		} catch (Exception e) {

		}
		return intent;
	}

	private static String parseTitle(JSONObject json) {
		if (json == null) {
			return null;
		}
		String title = null;
		try {
			title = json.getString("title");
		} catch (JSONException e) {
		}
		return title;
	}

	private static String parseImage(JSONObject json) {
		if (json == null) {
			return null;
		}
		String image = null;
		try {
			image = json.getString("img");
		} catch (JSONException e) {
		}
		return image;
	}

	
	private static String parsePackageNamesRes(JSONObject json) {
		if (json == null) {
			return null;
		}
		String packageNames = null;
		try {
			// packagenames_res and packagenames are read here, but ItemActionJsonWriter in this
			// package never writes them, so for its output both stay null.
			packageNames = json.getString("packagenames_res");
		} catch (JSONException e) {
		}
		return packageNames;
	}
	
	
	private static List<String> parsePackageNames(JSONObject json) {
		if (json == null) {
			return null;
		}

		List<String> result = null;
		try {
			JSONArray packageNamesArray = json.getJSONArray("packagenames");
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < packageNamesArray.length(); i++) {
				String packageNames  = packageNamesArray.getString(i);
				names.add(packageNames);
			}
			result = names;
		} catch (Exception e) {
		}

		return result;  	
	}
	
}
