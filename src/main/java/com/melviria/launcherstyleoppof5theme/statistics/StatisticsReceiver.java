/*
 * Builds device statistics records on a START broadcast and hands them to Logger. onReceive lets a
 * broadcast through only if eight hours have passed since the stored time. On first use it sets up
 * the fields it shares with the other methods. On START with a network it runs prepareUser and
 * then the four report methods in order, and stores the new time. Each record joins a code, a list
 * string, a type number and empty fields with "||", and each list joins entries with "#" and entry
 * fields with ";".
 */
package com.melviria.launcherstyleoppof5theme.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenManager;
import com.melviria.launcherstyleoppof5theme.common.manager.StatisticsManager;
import com.melviria.launcherstyleoppof5theme.common.manager.XPackageLoader;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XPackageInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.test.ABTest;

import java.text.MessageFormat;
import java.util.List;

public class StatisticsReceiver extends BroadcastReceiver
{

    private final String logVersion = Integer.toString(82);
    private boolean initialized;
    private boolean pendingFlag;

    private Context appContext;

    private final boolean enabled = false;
    private final boolean verbose = false;
    private String deviceId = null;
    private String userId = "";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing value reads as 0, so the first broadcast always passes the interval check.
        long lastStatUploadTime = Preferences.getInstance(context).getLong("last_statistics_upload_time", 0L);

        long curTime = System.currentTimeMillis();

        // 28800000 ms is eight hours; with a stored time T, a broadcast at T + 28799999 is
        // ignored.
        if ((curTime - lastStatUploadTime) >= 28800000L)
        {
            // The shared fields are set once per instance and must be set before prepareUser and
            // the reports read them.
            if (!initialized)
            {
                initialized = true;
                appContext = context;
                pendingFlag = StatisticsManager.getInstance().getEnabled();
                deviceId = Integer.toString(DeviceConfig.getDeviceId(appContext));
            }

            String action = intent.getAction();

            if ("com.melviria.launcherstyleoppof5theme.statistics.START".equals(action))
            {
                // Without a network nothing is reported and the time isn't saved, so the next
                // broadcast past the interval tries again. Other actions never save it either.
                if (DeviceConfig.isNetworkAvailable(appContext))
                {
                    prepareUser();

                    reportAppInfo();

                    reportScreenInfo();

                    reportSystemInfo();

                    reportDeviceInfo();

                    // The time is saved one minute early, so a run at T lets the next one through
                    // at T + 28740000 ms.
                    Preferences.getInstance(appContext).putLong("last_statistics_upload_time",
                            curTime - 60000L);
                }
            }
        }
    }

    private void reportDeviceInfo()
    {
        StringBuilder content = new StringBuilder();

        // With five counted screens the record reads "337||5||3||||".
        content.append(337).append("||");
        content.append(new XPackageLoader(appContext)
                       .countXScreens()).append("||");
        content.append(3).append("||");
        content.append("||");

        // The record is built every time but only reaches Logger when logging is enabled.
        if (Logger.isLoggable())
        {
            Logger.info(getClass(), "upLoadXPkgInfoStaticData",
                    MessageFormat.format("uploadStaticData:logId={0},funId={1},buffer={2}",
                                         Integer.valueOf(102),
                                         Integer.valueOf(337),
                                         content.toString()));
        }
    }

    private void reportSystemInfo()
    {
        StringBuilder content = new StringBuilder();

        content.append(337).append("||");
        // With package ids 7 and 9 the record reads "337||0;7#1;9||2||||".
        content.append(buildSystemList(appContext)).append("||");
        content.append(2).append("||");
        content.append("||");

        if (Logger.isLoggable())
        {
            Logger.info(getClass(), "upLoadXPkgInfoStaticData",
                    MessageFormat.format("uploadStaticData:logId={0},funId={1},buffer={2}",
                                         Integer.valueOf(102),
                                         Integer.valueOf(337),
                                         content.toString()));
        }
    }

    private void reportScreenInfo()
    {
        StringBuilder content = new StringBuilder();

        content.append(337).append("||");
        // Same layout as the other 337 records, with type 1 and the screen list.
        content.append(buildScreenList()).append("||");
        content.append(1).append("||");
        content.append("||");

        if (Logger.isLoggable())
        {
            Logger.info(getClass(), "upLoadScreenInfoStaticData",
                    MessageFormat.format("uploadStaticData:logId={0},funId={1},buffer={2}",
                                         Integer.valueOf(102),
                                         Integer.valueOf(337),
                                         content.toString()));
        }
    }

    /**
     * The pending flag is cleared in memory and in StatisticsManager once. Later calls only refresh
     * userId.
     */
    private void prepareUser()
    {
        userId = ABTest.getInstance(appContext).getUser();

        if (pendingFlag)
        {
            pendingFlag = false;
            StatisticsManager.getInstance().setEnabled(false);
        }
    }

    private void reportAppInfo()
    {
        StringBuilder content = new StringBuilder();

        // This record has code 338 and no type number, e.g. "338||<apps>||||||".
        content.append(338).append("||");
        content.append(buildAppList()).append("||");
        content.append("||");
        content.append("||");
        if (Logger.isLoggable())
        {
            Logger.info(getClass(), "upLoadAppInfoStaticData",
                    MessageFormat.format("uploadStaticData:logId={0},funId={1},buffer={2}",
                                         Integer.valueOf(102),
                                         Integer.valueOf(338),
                                         content.toString()));
        }
    }

    private String buildAppList()
    {
        StringBuilder appListString = new StringBuilder();
        List<AppInfo> appList =
                AppManager.getInstance().getVisibleApps();
        // A null or empty app list yields "", giving "338||||||||".
        if (appList != null && appList.size() > 0)
        {
            String packageName;
            boolean isSystemApp;
            String path;
            String thumbPath;

            for (AppInfo app : appList)
            {
                if (app != null)
                {
                    packageName = app.getPackageName();
                    isSystemApp = app.isSystemApp();
                    path = app.getIconFilePath();
                    thumbPath = app.getThumbnailPath();
                    // A null package name becomes "", but a null icon or thumbnail path is
                    // appended as the text "null".
                    appListString.append(packageName != null ? packageName : "").append(";");
                    appListString.append(isSystemApp ? 1 : 0).append(";");
                    appListString.append(path).append(";");
                    appListString.append(thumbPath).append(";");
                    // Each entry reads "package;system flag;icon path;thumbnail path;0#", e.g.
                    // "com.a;1;/i.png;/t.png;0#".
                    appListString.append(0).append("#");
                }
            }

            // drop the trailing separator, if any entry was written
            if (appListString.length() > 0)
            {
                appListString.deleteCharAt(appListString.length() - 1);
            }
        }
        return appListString.toString();
    }

    private String buildScreenList()
    {
        StringBuilder appListString = new StringBuilder();
        List<ScreenInfo> screenList =
                ScreenManager.getInstance().getScreenList();
        if (screenList != null && screenList.size() > 0)
        {
            int index = 0;
            int screenId = 0;
            int screenType = 0;

            for (ScreenInfo screen : screenList)
            {

                // Entries aren't null-checked, so a null screen throws here.
                index = screen.getIndex();
                screenId = screen.getId();
                screenType = screen.getScreenType();

                appListString.append(index).append(";");
                appListString.append(screenId).append(";");
                appListString.append(screenType).append("#");
            }

            // The list is non-empty and every entry writes a "#", so there is always one to
            // remove; e.g. two screens give "0;3;1#1;4;2".
            appListString.deleteCharAt(appListString.length() - 1);
        }
        return appListString.toString();
    }

    private String buildSystemList(Context context)
    {
        StringBuilder appListString = new StringBuilder();
        List<XPackageInfo> xPkgList = new XPackageLoader(context).loadXPackageInfoList();

        if (xPkgList != null && xPkgList.size() > 0)
        {
            for (int i = 0; i < xPkgList.size(); i++)
            {
                XPackageInfo xPackageInfo = xPkgList.get(i);
                // The first field is the list position, not a stored value, so ids 7 and 9 give
                // "0;7#1;9".
                appListString.append(i).append(";");
                appListString.append(xPackageInfo.getXPkgId()).append("#");
            }

            appListString.deleteCharAt(appListString.length() - 1);
        }
        return appListString.toString();
    }
}
