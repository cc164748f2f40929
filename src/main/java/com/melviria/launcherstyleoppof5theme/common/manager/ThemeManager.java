/*
 * Lists the installed theme packages, remembers the chosen one in Preferences, and turns app
 * components into themed icon bitmaps. getThemes finds the activities that answer the theme
 * intent, puts the built-in default first and sorts the rest by label, and marks the saved package
 * as current. loadTheme parses the theme's component-to-icon-name map and gets the package's
 * Resources. getIconBitmap uses that map and those Resources, falling back to the app's own icon
 * and then to the system default icon. getIconBitmap needs loadTheme to have run first, because
 * mThemePackage starts null. As an AppManager observer, deleting the active theme's package resets
 * to the default theme and reloads the apps.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.common.util.IconBitmapUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.theme.ThemeConfigParser;
import com.melviria.launcherstyleoppof5theme.theme.ThemeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主题管理器
 */
public class ThemeManager implements LoadCallback {
	private static ThemeManager sInstance;
	private Context mContext;
	private ThemeInfo mCurrentTheme;
	/**
	 * Maps ComponentName to Icon name
	 */
	private ConcurrentHashMap<String, String> mIconNames = new ConcurrentHashMap<String, String>();
	/**
	 * Resources of the theme package, or the launcher's own Resources for the default theme.
	 */
	private Resources mResources;
	/**
	 * Null until loadTheme runs; getIconBitmap dereferences it.
	 */
	private String mThemePackage;
	private PackageManager mPackageManager;
	/**
	 * Density passed to getDrawableForDensity when DeviceConfig.useDensityApi is set.
	 */
	private int mDensityDpi;

	private ThemeManager() {
		mContext = LauncherApplication.getInstance().getApplicationContext();
		mPackageManager = mContext.getPackageManager();
		mDensityDpi = ScreenUtils.getLargeIconDensity(mContext);
		// Registering as an observer is what routes app add/delete events into onLoaded.
		AppManager.getInstance().addObserver(this);
	}

	public static ThemeManager getInstance() {
		if (sInstance == null) {
			sInstance = new ThemeManager();
		}
		return sInstance;
	}

	public ThemeInfo getCurrentTheme(){
		return mCurrentTheme;
	}
	
	/**
	 * 获取所有主题
	 */
	public List<ThemeInfo> getThemes() {
		// The saved package name, falling back to the launcher's own package when nothing has been
		// saved.
		String currentTheme = Preferences.getInstance(mContext).getString("com.melviria.launcherstyleoppof5theme.THEME", "com.melviria.launcherstyleoppof5theme");
		Intent theme = new Intent("com.gau.go.launcherex.theme");
		
		theme.addCategory(Intent.CATEGORY_DEFAULT);
		PackageManager pm = mContext.getPackageManager();
		final List<ResolveInfo> ris = pm.queryIntentActivities(theme, PackageManager.MATCH_DEFAULT_ONLY);
		List<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		ThemeInfo defaultTheme = new ThemeInfo();
		// The default entry always comes first and is not included in the sort.
		defaultTheme.resetToDefault();
		if(defaultTheme.getPackageName().equals(currentTheme)){
			defaultTheme.setDefault(true);
			// mCurrentTheme is set as a side effect; if the saved package matches no entry, it
			// keeps whatever value it had before.
			mCurrentTheme=defaultTheme;
		}
		themes.add(defaultTheme);
		List<ThemeInfo> add = new ArrayList<ThemeInfo>();
		for (ResolveInfo ri : ris) {
			// One ThemeInfo is made per resolved activity, so a package with two matching
			// activities appears twice.
			String packageName = ri.activityInfo.packageName.toString();
			ThemeInfo info = new ThemeInfo(packageName);
			info.setName(ri.loadLabel(pm).toString());
			info.setIcon(ri.loadIcon(pm));
			if(packageName.equals(currentTheme)){
				info.setDefault(true);
				mCurrentTheme=info;
			}
			add.add(info);
		}
		// Sorting uses String.compareTo on labels, which is case-sensitive, so "Zen" sorts before
		// "aqua".
		Collections.sort(add,new Comparator() {
			@Override
			public int compare(Object object1, Object object2) {
				return compareThemes((ThemeInfo) object1,
						(ThemeInfo) object2);
			}

			public int compareThemes(ThemeInfo themeInfo1, ThemeInfo themeInfo2) {
				return themeInfo1.getName().compareTo(themeInfo2.getName());
			}
		});
		themes.addAll(add);
		return themes;
	}

	/**
	 * 选择主题
	 */
	public void selectTheme(String packageName) {
		// The full list is rebuilt, which also refreshes mCurrentTheme, only to test membership;
		// the default package always counts as installed because getThemes always includes it.
		List<ThemeInfo> installThemes = getThemes();
		// check if theme is installed
		boolean isUninstalled = true;
		for (int i = 0; i < installThemes.size(); i++) {
			if (installThemes.get(i).getPackageName().equals(packageName)) {
				isUninstalled = false;
			}
		}

		// A missing theme causes the default to be written to preferences; an installed theme is
		// loaded without being saved.
		if (isUninstalled) {
			// theme has been uninstall
			resetTheme();
		} else {
			loadTheme(packageName);
		}

	}

	/**
	 * 保存并应用主题
	 */
	public void saveAndApplyTheme(String packageName, String name) {
		// The package is saved before loading, so a later getThemes marks it as current.
		Preferences.getInstance(mContext).putString("com.melviria.launcherstyleoppof5theme.THEME", packageName);
		Preferences.getInstance(mContext).putString("com.melviria.launcherstyleoppof5theme.theme.NAME", name);
		loadTheme(packageName);
	}

	/**
	 * 加载主题
	 */
	private void loadTheme(String packageName) {
		// The current theme is rebuilt from the package name alone, without the label and icon
		// that getThemes sets.
		mCurrentTheme = new ThemeInfo(packageName);
		mIconNames = new ThemeConfigParser(mContext, packageName).parseTheme();
		mThemePackage = packageName;
		// The launcher's own package uses its own Resources. If another package cannot be found,
		// the stack trace is printed and mResources keeps its earlier value.
		if ("com.melviria.launcherstyleoppof5theme".equals(packageName)) {
			mResources = mContext.getResources();
		} else {
			try {
				mResources = mContext.getPackageManager().getResourcesForApplication(mThemePackage);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取图标Bitmap
	 */
	public Bitmap getIconBitmap(ComponentName component, ResolveInfo info) {
		// Fallbacks work like this: the default theme, a component with no mapped name, or a
		// mapped name that getIdentifier cannot find (id 0) each use the app's own icon. A
		// BitmapDrawable from the theme is returned as is, without going through IconBitmapUtils.
		Bitmap bitmap;
		if (mThemePackage.equals("com.melviria.launcherstyleoppof5theme")) {
			// theme is default
			bitmap = IconBitmapUtils.drawableToIconBitmap(getResolveDrawable(info),mContext);
		} else {
			// The key is ComponentName.toString(), so the parser's keys must use that same form.
			String iconName = mIconNames.get(component.toString());
			if (TextUtils.isEmpty(iconName)) {
				// No icon for the component
				bitmap = IconBitmapUtils.drawableToIconBitmap(getResolveDrawable(info),mContext);
			} else {
				int iconId = mResources.getIdentifier(iconName, "drawable", mThemePackage);
				if(iconId>0){
					Drawable themeIcon = mResources.getDrawable(iconId);
					bitmap = themeIcon instanceof BitmapDrawable ? ((BitmapDrawable)themeIcon).getBitmap() : IconBitmapUtils.drawableToIconBitmap(themeIcon,mContext);
				}else{
					bitmap = IconBitmapUtils.drawableToIconBitmap(getResolveDrawable(info),mContext);
				}
			}
		}
		return bitmap;
	}

	private Drawable getResolveDrawable(ResolveInfo resolveInfo) {
		return getActivityDrawable(resolveInfo.activityInfo);
	}

	/**
	 * 获得组件的图标
	 */
	private Drawable getActivityDrawable(ActivityInfo info) {
		// Load the icon for this activity from its application's resources.
		Resources resources = null;
		// If the app package is not found, resources stays null and the default icon is used.
		try {
			resources = mPackageManager.getResourcesForApplication(info.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (resources != null) {
			int iconId = info.getIconResource();
			if (iconId != 0) {
				return loadIconResource(resources, iconId);
			}
		}
		return getDefaultIcon();
	}

	private Drawable getDefaultIcon() {
		// Tries the system's sym_def_app_icon first, then PackageManager's default activity icon.
		Drawable icon =loadIconResource(Resources.getSystem(),android.R.mipmap.sym_def_app_icon);
		if (icon == null) {
			icon = mPackageManager.getDefaultActivityIcon();
		}
		return icon;
	}

	private Drawable loadIconResource(Resources resources, int resourceId) {
		Drawable dr = null;

		// With the density API the icon is loaded at mDensityDpi; a missing resource gives null
		// either way.
		if (DeviceConfig.useDensityApi) {
			try {
				dr = resources.getDrawableForDensity(resourceId, mDensityDpi);
			} catch (Resources.NotFoundException e) {
				dr = null;
			}
		} else {
			try {
				dr = resources.getDrawable(resourceId);
			} catch (Resources.NotFoundException e) {
				dr = null;
			}
		}
		
		// The id check ends the recursion: getDefaultIcon calls back in with sym_def_app_icon, and
		// if that also fails, null goes back so getDefaultIcon can use PackageManager's icon
		// instead.
		if(dr==null&&resourceId!=android.R.mipmap.sym_def_app_icon){
			dr=getDefaultIcon();
		}
		return dr;
	}

	@Override
	public void onLoaded(Request request, ActionType action, List data) {
		// Only DELETE events are handled, with data holding AppInfo entries. mCurrentTheme must
		// already be set by getThemes or loadTheme, or this comparison throws a
		// NullPointerException.
		if (action == ActionType.DELETE) {
			for (int i = 0; i < data.size(); i++) {
				if (((AppInfo) data.get(i)).getPackageName().equals(mCurrentTheme.getPackageName())) {
					resetTheme();
					// The app reload is posted through TaskRunner rather than called inline here.
					TaskRunner.post(new Runnable() {
						
						@Override
						public void run() {
							AppManager.getInstance().reloadApps();
						}
					});
				}
			}
		}
	}

	public void resetTheme(){
		// Writes the default package and the name "Default", then loads that theme, so both the
		// preferences and the in-memory state point at the default theme.
		Preferences.getInstance(mContext).putString("com.melviria.launcherstyleoppof5theme.THEME", "com.melviria.launcherstyleoppof5theme");
		Preferences.getInstance(mContext).putString("com.melviria.launcherstyleoppof5theme.theme.NAME", "Default");
		loadTheme("com.melviria.launcherstyleoppof5theme");
	}
	
}
