/*
 * Base class for settings actioners. It unpacks the generic doInit and doAction varargs into a
 * typed item and Intent, and leaves activity results and destruction as empty hooks for subclasses
 * to override.
 */
package com.melviria.launcherstyleoppof5theme.settings.action;

import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

/**
 * Preference Item Action init, response 基类，解析真实参数
 */
public abstract class AbstractPreferenceAcitoner implements IPreferenceAcitoner {

	@Override
	public void doInit(Context context, Object... args) {
		if (hasValidArgs(args)) {
			initPreference(context, (PreferenceItemView) args[0], (Intent) args[1]);
		}
	}

	@Override
	public void doAction(Context context, Object... args) {
		if (hasValidArgs(args)) {
			runAction(context, (PreferenceItemView) args[0], (Intent) args[1]);
		}
	}

	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onDestroy(Context context) {

	}

	/**
	 * Requires exactly two arguments, a PreferenceItemView followed by an Intent; with any other
	 * shape, doInit and doAction return without calling the subclass.
	 */
	private boolean hasValidArgs(Object[] args) {
		return 2 == args.length && args[0] != null && args[0] instanceof PreferenceItemView && args[1] != null
				&& args[1] instanceof Intent;
	}

	public abstract void initPreference(Context context, PreferenceItemView item, Intent intent);

	public abstract void runAction(Context context, PreferenceItemView item, Intent intent);
}
