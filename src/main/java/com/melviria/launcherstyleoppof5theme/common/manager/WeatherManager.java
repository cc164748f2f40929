/*
 * Registers itself as a MessageCallback on ScreenDataManager and enables it when the singleton is
 * built. It then turns incoming messages into stored theme arrays, listener notifications and
 * one-time location error toasts. Removing the last listener detaches from and releases the data
 * source and clears the singleton. createItem builds the weather elements, optionally wrapping an
 * existing XScreenItem.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.os.Message;
import android.text.format.Time;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.WeatherIconWidget;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.WeatherItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather.MessageCallback;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather.ScreenDataManager;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather.ThemeItem;

import java.util.ArrayList;
import java.util.List;

public class WeatherManager implements MessageCallback {

	private static WeatherManager instance = null;

	private List<WeatherListener> listeners;

	private ScreenDataManager dataSource;

	/**
	 * Stays null until message 5 or 7 arrives with a non-null payload.
	 */
	private ThemeItem[] themes;

	/**
	 * The one-shot toast flags belong to each instance, so they start false again after teardown
	 * builds a new instance.
	 */
	private boolean locationDeniedShown = false;

	private boolean locationFailedShown = false;

	private WeatherManager() {
		listeners = new ArrayList<WeatherListener>();
		dataSource = ScreenDataManager.getInstance(LauncherApplication.getInstance()
				.getApplicationContext());
		dataSource.addCallback(this);
		dataSource.setEnabled(true);
	}

	public static WeatherManager getInstance() {
		if (instance == null) {
			instance = new WeatherManager();
		}
		return instance;
	}

	public void addListener(WeatherListener listener) {
		listeners.add(listener);
	}

	/**
	 * Teardown runs whenever the list ends up empty, and a held reference then has null listeners,
	 * so call getInstance again.
	 */
	public void removeListener(WeatherListener listener) {
		listeners.remove(listener);
		if (listeners.size() <= 0) {
			if (dataSource != null) {
				// release refuses while callbacks remain, so this one goes first
				dataSource.removeCallback(this);
				dataSource.release();
				dataSource = null;
			}
			listeners = null;
			instance = null;
		}
	}

	public ThemeItem[] getThemes() {
		return themes;
	}

	/**
	 * Only the first extra argument is used, cast to XScreenItem.
	 */
	public XElement createItem(int type,
			Object... objects) {
		if (objects == null || objects.length == 0) {

			// Type 23 builds a WeatherIconWidget; every other type builds a WeatherItem.
			if (type == 23) {
				return new WeatherIconWidget(type);
			} else {
				return new WeatherItem(type);
			}
		} else {
			if (type == 23) {
				return new WeatherIconWidget(type, (XScreenItem) objects[0]);
			} else {
				return new WeatherItem(type, (XScreenItem) objects[0]);
			}
		}
	}

	/**
	 * Messages 5 and 7 replace themes with the array payload and notify, while 6 notifies without
	 * touching themes. Messages 13 and 14 show a toast at most once per instance. Other codes
	 * change nothing.
	 */
	@Override
	public void onMessage(Message msg) {

		if (msg == null) {
			return;
		}

		Object obj;
		Time time;

		switch (msg.what) {

		case 5:
			obj = msg.obj;
			if (obj != null) {
				themes = (ThemeItem[]) obj;
				if (listeners != null) {
					for (WeatherListener listener : listeners) {
						listener.onWeatherChanged();
					}
				}
			}
			break;

		case 6:
			if (listeners != null) {
				for (WeatherListener listener : listeners) {
					listener.onWeatherChanged();
				}
			}
			break;
		case 7:

			obj = msg.obj;
			if (obj != null) {
				themes = (ThemeItem[]) obj;
				if (listeners != null) {
					for (WeatherListener listener : listeners) {
						listener.onWeatherChanged();
					}
				}
			}

			break;

		case 9: {

			// the flag is read but not used yet
			boolean isForce = (Boolean) msg.obj;

			break;
		}

		case 3:

			time = new Time();

			time.setToNow();

			int hour = time.hour;
			int minute = time.minute;

			break;

		case 13:

			LauncherActivity activity = LauncherApplication.getInstance()
					.getLauncherActivity();
			// The flag is set only when the toast is actually shown, so a message that arrives
			// while the activity is paused leaves the toast available for a later message.
			if (!locationDeniedShown && activity != null && activity.isResumed()) {
				locationDeniedShown = true;
				Toast.makeText(
						LauncherApplication.getInstance().getApplicationContext(),
						R.string.go_weather_location_access_disable,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case 14:

			activity = LauncherApplication.getInstance()
					.getLauncherActivity();
			if (!locationFailedShown && activity != null && activity.isResumed()) {
				locationFailedShown = true;

				Toast.makeText(
						LauncherApplication.getInstance().getApplicationContext(),
						R.string.go_weather_location_failed, Toast.LENGTH_SHORT)
						.show();
			}
			break;

		default:
			break;
		}

	}

	public interface WeatherListener {
		void onWeatherChanged();
	}

}
