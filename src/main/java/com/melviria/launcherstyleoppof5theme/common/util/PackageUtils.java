/*
 * Wraps PackageManager lookups for launcher, home, receiver and package data, builds AppInfo items
 * for the grid, and starts system screens through intents. Listing runs from getLauncherItems
 * through queryLauncherActivities to createAppItem, which in turn uses createLaunchIntent,
 * isSystemApp, getApkLastModified, LayoutUtils.generateId and getLabel for each entry. Most
 * helpers absorb lookup or start failures and return a fallback instead: false, null, 0 or
 * "unknown". Methods guarded with Assert throw on null input rather than returning a fallback.
 * Every method is static and no state is kept between calls.
 */
package com.melviria.launcherstyleoppof5theme.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;

import com.melviria.launcherstyleoppof5theme.FakeLauncher;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.MainActivity;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public final class PackageUtils {
	/**
	 * True only when the resolved home activity belongs to this app's own package; when no home
	 * resolves, the result is false.
	 */
	public static boolean isDefaultHome(final Context context) {
        ComponentName cn = getDefaultHome(context);
        String packageName = getAppPackageName(context);
        return cn != null && packageName.equals(cn.getPackageName());
    }

    public static boolean isSystemApp(ResolveInfo info) {
        // Assert.assertNotNull throws an AssertionFailedError on null, so callers must pass a
        // resolved entry.
        Assert.assertNotNull(info);
        ApplicationInfo appInfo = info.activityInfo.applicationInfo;
        // An updated system app keeps its system status here, so both flags count.
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    public static boolean hasLauncherActivity(Context context, ComponentName comp) {
        List<ResolveInfo> intents = null;
        // A null context or component leaves intents null, and the method then reports false
        // without querying.
        if (context != null && comp != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(comp);

            PackageManager pm = context.getPackageManager();
            intents = pm.queryIntentActivities(intent, 0);
        }
        return intents == null || intents.size() < 1 ? false : true;
    }

    /**
     * A NameNotFoundException means the package is absent, so info stays null and the result is
     * false; any other exception reaches the caller.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();

        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return info != null;
    }

    /**
     * Uses the same pattern as isPackageInstalled, but for a broadcast receiver component.
     */
    public static boolean hasReceiver(Context context, ComponentName comp) {
        final PackageManager pm = context.getPackageManager();

        ActivityInfo info = null;
        try {
            info = pm.getReceiverInfo(comp, 0);
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return info != null;
    }

    public static ComponentName getDefaultHome(final Context context) {
        final PackageManager pm = context.getPackageManager();

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // Returns null when nothing handles the home intent; otherwise the package and class come
        // from the single resolved entry.
        final ResolveInfo resolveInfo = pm.resolveActivity(intent, 66560);

        return resolveInfo == null ? null : new ComponentName(
                resolveInfo.activityInfo.applicationInfo.packageName,
                resolveInfo.activityInfo.name);
    }

    public static String getAppPackageName(final Context context) {
        String pkgName = context.getPackageName();
        // Falls back to the app's literal package name when the context reports none.
        return pkgName == null ? "com.melviria.launcherstyleoppof5theme" : pkgName;
    }

    public static ComponentName getMainComponent(final Context context) {
        // Points at MainActivity inside this app's package; getMainLabel hashes the APK behind it.
        return new ComponentName(getAppPackageName(context), MainActivity.class.getName());
    }

    public static List<ResolveInfo> queryLauncherActivities(final Context context) {
        final PackageManager pm = context.getPackageManager();

        // The intent has no data URI, so the query matches on action and category alone.
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        return pm.queryIntentActivities(intent, 0);
    }

    public static List<ResolveInfo> queryShortcutActivities(final Context context) {
        final PackageManager pm = context.getPackageManager();

        final Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);

        return pm.queryIntentActivities(intent, 0);
    }

    /**
     * Builds one AppInfo per launcher activity, and each one takes a fresh id from
     * LayoutUtils.generateId. Null items are skipped, so the list can be shorter than the query
     * result.
     */
    public static List<AppInfo> getLauncherItems(final Context context) {

        // Each entry returned here becomes an AppInfo, and each one draws a new id.
        List<ResolveInfo> resInfoList = queryLauncherActivities(context);

        List<AppInfo> itemInfos = new ArrayList<AppInfo>(resInfoList.size());
        for (ResolveInfo resInfo : resInfoList) {
            final AppInfo item = createAppItem(context, resInfo);
            if (item != null) {
                itemInfos.add(item);
            }
        }
        return itemInfos;
    }

    public static ResolveInfo resolveLauncherActivity(final Context context, final ComponentName componentName) {
        final PackageManager pm = context.getPackageManager();

        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setClassName pins the exact component, so the query normally returns at most one entry;
        // only the first entry is used.
        intent.setClassName(componentName.getPackageName(), componentName.getClassName());

        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list != null && list.size() > 0) {
            ResolveInfo info = list.get(0);
            return info;
        }

        return null;
    }

    public static List<ResolveInfo> queryLauncherActivitiesForPackage(final Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();

        final Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setPackage(packageName);

        return pm.queryIntentActivities(i, 0);
    }

    /**
     * Returns the APK file's modification time in milliseconds; File.lastModified gives 0 if the
     * file can't be read.
     */
    public static long getApkLastModified(ResolveInfo info) {
        Assert.assertNotNull(info);

        ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;

        File file = new File(applicationInfo.sourceDir);
        return file.lastModified();
    }

    public static long getPackageLastModified(Context context, String packageName) {
        Assert.assertNotNull(context);
        Assert.assertNotNull(packageName);

        final PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            File file = new File(applicationInfo.sourceDir);
            return file.lastModified();
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package also returns 0, the same value an unreadable file gives.
            return 0;
        }
    }

    public static String getLabel(Context context, ResolveInfo info) {
        if (context == null || info == null) {
            return null;
        }
        // The label comes from the package manager; the activity class name is the fallback only
        // when no label string is produced.
        String label = info.loadLabel(context.getPackageManager()).toString();
        if (label == null) {
            label = info.activityInfo.name;
        }
        return label;
    }

    public static Drawable getDefaultIcon(Context context) {
		if (context == null) {
			// A null context falls back to the application context, so this method works before
			// any activity exists.
			context = LauncherApplication.getAppContext();
		}

        return context.getPackageManager().getDefaultActivityIcon();
    }

    public static Drawable getPackageIcon(Context context, String packageName) {
        Assert.assertNotNull(packageName);

        try {
            PackageManager pm = context.getPackageManager();
            // A missing package is logged and gives a null icon.
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            return pkgInfo.applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(PackageUtils.class, "getPkgFullResIcon", e.getMessage(), e);
        }

        return null;
    }

    public static String getPackageLabel(Context context, String packageName) {
        Assert.assertNotNull(packageName);

        String label = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            label = pkgInfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and leaves the label null.
            Logger.error(PackageUtils.class, "getPkgFullResIcon", e.getMessage(), e);
        }

        return label;
    }

    public static String getVersionName(final Context context, final String packageName) {
        // Null arguments and any lookup exception both give "unknown".
        String str = "unknown";
        if (context == null || packageName == null) {
            return str;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 1);
            if (info != null) {
                // Appending "" turns a null versionName into the text "null", not "unknown".
                return info.versionName + "";
            }
            return str;
        } catch (Exception localException) {
        }
        return "unknown";
    }

    public static String getVersionCode(final Context context, final String packageName) {
        String str = "unknown";
        if (context == null || packageName == null) {
            return str;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 1);
            if (info != null) {
                // The int code becomes its decimal text; for example, 42 becomes "42".
                return info.versionCode + "";
            }
            return str;
        } catch (Exception localException) {
        }
        return "unknown";
    }

    /**
     * A null ResolveInfo gives null. Otherwise every call takes a fresh id, so building the same
     * activity twice gives two items with different ids.
     */
    public static AppInfo createAppItem(final Context context, final ResolveInfo info) {
        AppInfo item = null;
        if (info != null) {
            ApplicationInfo appInfo = info.activityInfo.applicationInfo;
            String pkgName = appInfo.packageName;
            String clsName = info.activityInfo.name;
            ComponentName componentName = new ComponentName(pkgName, clsName);

            Intent intent = createLaunchIntent(componentName);
            final boolean sysApp = isSystemApp(info);
            // The install time here is the APK file's modification time, not the package manager's
            // install record.
            final long installTime = getApkLastModified(info);
            int id = LayoutUtils.generateId(context);
            String label = getLabel(context, info);

            item = new AppInfo(id, componentName);
            item.setContext(context);
            item.setResolveInfo(info);
            item.setIntent(intent);
            item.setSystemApp(sysApp);
            item.setInstallDateTime(installTime);
            item.setTitle(label);
            // Items built here are never marked as new; callers set that flag themselves.
            item.setNewInstalled(false);
        }

        return item;
    }

    /**
     * Builds an item from a bare component with no ResolveInfo, title or system flag; a null
     * component gives null.
     */
    public static AppInfo createShortcutItem(final Context context, final ComponentName componentName) {
		AppInfo item = null;
		if (componentName != null) {
			Intent intent = createLaunchIntent(componentName);

            int id = LayoutUtils.generateId(context);

            item = new AppInfo(id, componentName);
			item.setContext(context);
			item.setIntent(intent);
			item.setState(2);
		}

		return item;
	}

    public static Intent createLaunchIntent(final ComponentName componentName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        // NEW_TASK lets a non-activity context start the app; RESET_TASK_IF_NEEDED brings an
        // existing task forward in a clean state.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        return intent;
    }

    /**
     * True only means the uninstall screen was started, not that the package was removed; any
     * start failure gives false.
     */
    public static boolean uninstallPackage(Context ctx, String pkg) {
        boolean success = false;
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + pkg));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            success = true;
        } catch (Exception localException) {
        }

        return success;
    }

    /**
     * True once the app details screen has started; any exception, such as no matching activity,
     * gives false.
     */
    public static boolean openAppDetails(final Context context, final String packageName) {
        boolean ret = false;

        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
            ret = true;

        } catch (Exception ignore) {
        }
        return ret;
    }

    /**
     * Enables FakeLauncher, resolves the home, then puts FakeLauncher back to its default state,
     * in that order. DONT_KILL_APP keeps this process alive. The result is true only when no home
     * resolves after FakeLauncher is restored.
     */
    public static boolean clearDefaultHome(Context ctx) {
        final PackageManager pm = ctx.getPackageManager();

        final ComponentName component = new ComponentName(ctx, FakeLauncher.class);
        pm.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        ComponentName defHome = getDefaultHome(ctx);

        pm.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);

        defHome = getDefaultHome(ctx);

        return defHome == null;
    }

    public static void openDisplaySettings(Context context) {
		// On devices that DeviceConfig flags, the method first tries the display settings screen
		// inside the settings package; if that start fails it falls through to the home intent.
		if (DeviceConfig.isOppoDevice() || DeviceConfig.isColorOsDevice()) {
            Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
            intent.setPackage("com.android.settings");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(intent);
                return;
            } catch (Exception ignore) {
            }
		}

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // This start has no try block, so a failure here reaches the caller.
        context.startActivity(homeIntent);
    }

    public static boolean isMarketInstalled(final Context context) {
		return isPackageInstalled(context, "com.android.vending");
	}

    /**
     * Tries the store app first; if it is not installed or fails to start, the method opens the
     * web details page instead. Failures are only logged.
     */
    public static void openMarketForDetail(Context context, String pkgName) {
		boolean mktOpened = false;
        if (isMarketInstalled(context)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage("com.android.vending");
			intent.setData(Uri.parse("market://details?id=" + pkgName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(intent);
				mktOpened = true;
            } catch (Exception e) {
                Logger.error(PackageUtils.class, "gotoMarketForDetail", "Can not open market",
                        e);
            }
        }

		if (!mktOpened) {
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				context.startActivity(intent);
            } catch (Exception e) {
                Logger.error(PackageUtils.class, "gotoMarketForDetail", "", e);
            }
        }
    }

    public static String getMainLabel(final Context context) {
		// Returns an MD5 of the APK holding MainActivity rather than a display label; the result
		// is null when that activity doesn't resolve as a launcher entry.
		return getComponentMd5(context, PackageUtils.getMainComponent(context));
	}

    public static String getApkMd5(ResolveInfo info) {
        if (info == null) {
            return null;
        } else {
            File apkFile = new File(info.activityInfo.applicationInfo.sourceDir);
            // Hashes the whole APK file at sourceDir.
            return FileDigestUtils.computeMd5(apkFile);
        }
    }

    public static String getComponentMd5(final Context context, final ComponentName comp) {
        // Null when the component has no launcher activity, since getApkMd5 returns null for a
        // null entry.
        ResolveInfo info = PackageUtils.resolveLauncherActivity(context, comp);
        return PackageUtils.getApkMd5(info);
    }
}
