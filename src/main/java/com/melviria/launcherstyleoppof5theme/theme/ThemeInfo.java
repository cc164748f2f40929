/*
 * Holds one theme's display name, package, icon and default flag; a new instance starts with the
 * app's own package and the name Default. resetToDefault points it back at the app's package with
 * the localized name and icon, reaching resources through the LauncherApplication instance, which
 * must already exist.
 */
package com.melviria.launcherstyleoppof5theme.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;

public class ThemeInfo {
	private String name = "Default";
	/**
	 * version and info have no setter in this class, so toString prints them as null.
	 */
	private String version;
	private String info;
	private String packageName = "com.melviria.launcherstyleoppof5theme";
	private Drawable icon;
	private boolean defaultFlag = false;

	public ThemeInfo() {
	}

	public ThemeInfo(String packageNameIn) {
		this.packageName = packageNameIn;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public boolean isDefault() {
		return defaultFlag;
	}

	public void setDefault(boolean flag) {
		defaultFlag = flag;
	}

	/**
	 * Leaves defaultFlag unchanged; that flag changes only through setDefault.
	 */
	public void resetToDefault() {
		this.packageName = "com.melviria.launcherstyleoppof5theme";
		Context context = LauncherApplication.getInstance().getApplicationContext();
		Resources res = context.getResources();
		this.name = res.getString(R.string.launcher_default);
		this.icon = res.getDrawable(R.drawable.launcher_lab_icon);
	}

	@Override
	public String toString() {
		return "name= " + name + " package= " + packageName + " version= " + version + " info= " + info;
	}

}
