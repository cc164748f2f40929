/*
 * Stores launcher app records through a ContentResolver and rebuilds AppInfo objects from them.
 * While reading, each row's component is checked through PackageUtils. A corrected state goes into
 * the returned object at once and is written back to the table on a TaskRunner task, so the table
 * catches up after the query returns. A stored intent string that is missing or fails to parse is
 * replaced by a launch intent built from the component. The other methods insert rows,
 * batch-update them and delete them by id.
 */
package com.melviria.launcherstyleoppof5theme.common.database;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import com.melviria.launcherstyleoppof5theme.common.database.dbtables.AppTable;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class AppInfoDao {

	/**
	 * Set once in the constructor and shared by every read, write and background state update.
	 */
	private ContentResolver resolver = null;

	public AppInfoDao(ContentResolver resolver) {
		this.resolver = resolver;
	}
	
	/**
	 * Reads every app row in provider order, since no sort order is given, and returns one AppInfo
	 * per row. Unlike the drawer and dock readers, no row is skipped. A null cursor or no rows
	 * gives an empty list.
	 */
	public List<AppInfo> queryAppInfos(Context context) {
		List<AppInfo> queryAllAppInfoList = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(AppTable.CONTENT_URI, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex("id");
				int installDateTimeIndex = cursor.getColumnIndex("install_date_time");
				int intentIndex = cursor.getColumnIndex("intent");
				int isHideIndex = cursor.getColumnIndex("is_hide");
				int isSystemIndex = cursor.getColumnIndex("is_system");
				int launchCountIndex = cursor.getColumnIndex("launch_count");
				int packageNameIndex = cursor.getColumnIndex("package_name");
				int classNameIndex = cursor.getColumnIndex("class_anme");
				int statusIndex = cursor.getColumnIndex("state");
				int titleIndex = cursor.getColumnIndex("title");
				int imgPathIndex=cursor.getColumnIndex("img_path");
				do {
					int id = cursor.getInt(idIndex);
					long installDateTime = cursor.getLong(installDateTimeIndex);
					String strAppInfoIntent = cursor.getString(intentIndex);
					// is_hide and is_system are stored as integers, and only the value 1 counts as
					// true.
					boolean isHide = (cursor.getInt(isHideIndex) == 1);
					boolean isSystem = (cursor.getInt(isSystemIndex) == 1);
					int launchCount = cursor.getInt(launchCountIndex);
					String packageName = cursor.getString(packageNameIndex);
					String className = cursor.getString(classNameIndex);
					int state = cursor.getInt(statusIndex);
					String title = cursor.getString(titleIndex);
					String imgPath = cursor.getString(imgPathIndex);
					
					// Built from the stored package and class names; it keys the resolve check and
					// also seeds the fallback launch intent.
					ComponentName componentName = new ComponentName(packageName, className);
					// A null result here means the component no longer resolves, and resolveState
					// turns that into state 2 unless the app was never installed.
					ResolveInfo resolveInfo = PackageUtils.resolveLauncherActivity(context, componentName);
					// validate app exists
					state = resolveState(id, state, resolveInfo);
					
					Intent appInfoIntent = null;
					if (strAppInfoIntent != null) {
						try {
							// Parsed with flags 0. On URISyntaxException the error is logged and
							// appInfoIntent stays null, so the rebuild below takes over.
							appInfoIntent = Intent.parseUri(strAppInfoIntent, 0);
						} catch (URISyntaxException e) {
							Logger.error(this.getClass(), "queryAppInfoLists", "Parse app intent Uri error, please check!", e);
						}
					}
					// regenerate appinfo intent, if intent not correct
					if (appInfoIntent == null) {
						// Also reached when the intent column is null.
						appInfoIntent = PackageUtils.createLaunchIntent(componentName);
					}
					AppInfo appInfo = new AppInfo(id, componentName);
					appInfo.setContext(context);
					appInfo.setResolveInfo(resolveInfo);
					appInfo.setInstallDateTime(installDateTime);
					appInfo.setIntent(appInfoIntent);
					appInfo.setSystemApp(isSystem);
					appInfo.setHidden(isHide);
					appInfo.setLaunchCount(launchCount);
					appInfo.setState(state);
					appInfo.setTitle(title);
					appInfo.setImgPath(imgPath);
					// Apps loaded from the table are always marked as not newly installed.
					appInfo.setNewInstalled(false);
					queryAllAppInfoList.add(appInfo);
				} while (cursor.moveToNext());
			}
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return queryAllAppInfoList;
	}
	
	/**
	 * Worked cases: stored 1 with null resolveInfo gives 2; stored 2 with a resolvable component
	 * gives 1; stored 0 with null stays 0; stored 0 with a resolvable component gives 1.
	 */
	private int resolveState(final int id, int state, ResolveInfo resolveInfo) {
		int resolveState;
		// 2 when the component no longer resolves, 1 when it does; a not yet installed app (0)
		// stays 0
		if (resolveInfo == null) {
			resolveState = (state == 0) ? 0 : 2;
		}else {
			resolveState = 1;
		}
		// A write happens only when the state changed. It runs on TaskRunner, so the query does
		// not wait, and the value returned is already the corrected one.
		if (resolveState != state) {
			// Copied into a final local because the anonymous Runnable can only capture final or
			// effectively final variables, and resolveState is assigned on two branches.
			final int finalState = resolveState;
			TaskRunner.execute(new Runnable() {
				
				@Override
				public void run() {
					updateState(id, finalState);
				}
			});
		}
		return resolveState;
	}
	/**
	 * 更新App表该行数据库记录的STATE状态字段
	 */
	public int updateState(int id, int state) {
		// Changes only the state column of the row whose id matches, and returns the row count the
		// provider reports.
		String selection = "id = ?";
		String[] selectionArgs = { Integer.toString(id) };
		
		ContentValues values = new ContentValues();
		values.put("state", state);
		return resolver.update(AppTable.CONTENT_URI, values, selection,
				selectionArgs);
	}
	
	/**
	 * 批量更新App表数据库记录
	 */
	public boolean updateScreenItemListPositions(List<AppInfo> appInfos) {
		// Returns false for a null or empty list, or when applyBatch throws; each AppInfo builds
		// its own operation.
		if (appInfos != null && appInfos.size() > 0) {
			ArrayList<ContentProviderOperation> cpoList = new ArrayList<ContentProviderOperation>(appInfos.size());
			for (AppInfo appInfo : appInfos) {
				cpoList.add(appInfo.toContentProviderOperation());
			}
			try {
				// Sent as a single batch to the same provider authority the other DAOs use.
				resolver.applyBatch("com.melviria.launcherstyleoppof5theme.provider.LauncherProvider", cpoList);
			} catch (Exception e) {
				Logger.error(getClass(), "updateScreenItemListPositions", e.getMessage(), e);
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 把应用序列插入到App表数据库
	 */
	public int bulkInsertAppInfos(List<AppInfo> appInfoList) {
		// Stays 0 for a null or empty list; otherwise it holds bulkInsert's returned count.
		int appInfoCount = 0;
		if (appInfoList != null && appInfoList.size() > 0) {
			ContentValues[] values = new ContentValues[appInfoList.size()];
			for (int index = 0; index < values.length; index++) {
				values[index]=appInfoList.get(index).toContentValues();
			}
			appInfoCount=resolver.bulkInsert(AppTable.CONTENT_URI,values);
		}
		return appInfoCount;
	}
	
	/**
	 * 插入一个应用到App表数据库
	 */
	public void insertAppInfo(AppInfo appInfo) {
		if (appInfo != null) {
			// A null app is ignored, and the inserted row's uri is discarded.
			resolver.insert(AppTable.CONTENT_URI, appInfo.toContentValues());
		}
	}
	
	/**
	 * 根据ID删除App表数据库记录
	 */
	public void deleteAppInfoById(int id) {
		// Uses a parameterized selection on id; an id with no row deletes nothing.
		String where = "id = ?";
		String[] selectionArgs = { Integer.toString(id) };
		resolver.delete(AppTable.CONTENT_URI, where, selectionArgs);
	}
	
	public void removeAppInfo(AppInfo appInfo) {
		if (appInfo != null) {
			// A null app is ignored; otherwise the call goes to deleteAppInfoById with the app's
			// id.
			deleteAppInfoById(appInfo.getId());
		}
	}
}
