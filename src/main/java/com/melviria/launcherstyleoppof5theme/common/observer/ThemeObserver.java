/*
 * ContentObserver that, on any change, reloads the launcher, starts an asynchronous
 * default-wallpaper load, re-enables statistics and marks the launcher as newly installed.
 * Callbacks arrive on the Handler created in the constructor, so all of this runs on the thread
 * that built the observer. The selfChange flag is only logged.
 */
package com.melviria.launcherstyleoppof5theme.common.observer;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.common.manager.StatisticsManager;
import com.melviria.launcherstyleoppof5theme.common.wallpaper.WallpaperController;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

/**
 * 内容发生变化时重新加载桌面
 */
public class ThemeObserver extends ContentObserver {
	private LauncherActivity launcher = null;

	public ThemeObserver(LauncherActivity activity) {
		super(new Handler());

	    if(Logger.isDebug()) {
	        Logger.debug(getClass(), "new", null);
	    }
		launcher = activity;
	}
	
	@Override
	public void onChange(boolean selfChange) {
	    if(Logger.isDebug()) {
	        Logger.debug(getClass(), "onChange", "selfChange=" + selfChange);
	    }
		
		reloadLauncher();
		
		WallpaperController.getInstance(launcher).loadDefaultWallpaperAsync(launcher);
		StatisticsManager.getInstance().setEnabled(true);
		StatisticsManager.setNewInstalledState(launcher, true);
	}

	/**
	 * 记录日志并重新加载桌面。
	 */
	private void reloadLauncher()
	{
		// Logged at info level every time, unlike the debug-gated logs above.
		Log.i("alex.morgan", "是否是调试模式!true");
		// 重新加载桌面
		launcher.reload();
	}
}
