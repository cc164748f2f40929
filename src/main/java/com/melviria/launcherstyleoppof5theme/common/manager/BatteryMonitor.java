/*
 * Keeps one shared monitor that listens for battery broadcasts and tells its listeners when the
 * battery level changes. The constructor registers a receiver for ACTION_BATTERY_CHANGED on the
 * application context. Because that broadcast is sticky, the current battery state is delivered
 * soon after registration. Each broadcast records the level and status, and listeners are called
 * only when the level differs from the one before. Removing the last listener unregisters the
 * receiver and drops the singleton. The three create methods are separate factories that wrap an
 * optional XScreenItem into display data.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.BatteryShapeData;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.CirqueBatteryItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.CirqueImageItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.TextItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <br>功能简述:电池监听管理器
 */
public class BatteryMonitor {

	/**
	 * Cleared by removeListener when the last listener leaves, so the next getInstance builds and
	 * registers a new monitor.
	 */
	private static BatteryMonitor sInstance;

	/**
	 * Raw "level" extra, not scaled by any maximum; 0 until the first broadcast arrives.
	 */
	private int mLevel;

	/**
	 * Starts at 0, so the first broadcast with a nonzero level notifies listeners.
	 */
	private int mPreviousLevel;

	private int mStatus;

	private List<BatteryListener> mListeners;

	/**
	 * Builds the monitor, and so registers its receiver, on first call or after the last listener
	 * has been removed.
	 */
	public static BatteryMonitor getInstance() {
		if (sInstance == null) {
			sInstance = new BatteryMonitor();
		}

		return sInstance;
	}

	private BatteryMonitor() {
		Context context = LauncherApplication.getInstance().getApplicationContext();
		context.registerReceiver(mReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		mListeners = new ArrayList<BatteryListener>();
	}

	public int getBatteryLevel() {
		return mLevel;
	}

	/**
	 * If args[0] is given it must be an XScreenItem, or the cast throws ClassCastException.
	 */
	public TextItem createHolderData(Object... args) {
		TextItem data;
		if (args != null && args.length > 0) {
			XScreenItem item = (XScreenItem) args[0];
			data = new TextItem(item);
		} else {
			data = new TextItem();
		}
		return data;
	}

	/**
	 * The declared type is CirqueImageItem, but the object built is always a CirqueBatteryItem.
	 */
	public CirqueImageItem createEntryData(Object... args) {
		CirqueImageItem data;
		if (args != null && args.length > 0) {
			XScreenItem item = (XScreenItem) args[0];
			data = new CirqueBatteryItem(item);
		} else {
			data = new CirqueBatteryItem();
		}
		return data;
	}

	public BatteryShapeData createWidgetData(Object... args) {
		BatteryShapeData data;
		if (args != null && args.length > 0) {
			XScreenItem item = (XScreenItem) args[0];
			data = new BatteryShapeData(item);
		} else {
			data = new BatteryShapeData();
		}
		return data;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
					// The old level is saved before it is overwritten so listeners get both
					// values; readings 57 then 56 give onBatteryChanged(57, 56, status).
					mPreviousLevel = mLevel;
					mLevel = intent.getIntExtra("level", 0);
					mStatus = intent.getIntExtra("status", 0);
					// A change of status at the same level, such as plugging in a charger at 80,
					// notifies no one.
					if (mPreviousLevel != mLevel && mListeners != null) {
						for(BatteryListener listener:mListeners){
							if(listener!=null){
								listener.onBatteryChanged(mPreviousLevel, mLevel,
										mStatus);
							}
						}
					}
				}
			}
		}
	};

	public void addListener(BatteryListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Once the list is empty, the receiver is unregistered and the singleton reference is cleared.
	 */
	public void removeListener(BatteryListener listener) {
		mListeners.remove(listener);
		if (mListeners.size() <= 0) {
			Context context = LauncherApplication.getInstance().getApplicationContext();
			context.unregisterReceiver(mReceiver);
			mListeners = null;
			sInstance = null;
		}
	}

	public interface BatteryListener {
		void onBatteryChanged(int previousLevel, int level, int status);
	}
}
