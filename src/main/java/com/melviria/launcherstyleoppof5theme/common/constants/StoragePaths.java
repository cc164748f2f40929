/*
 * Builds the app's storage directory paths as static strings. The fields dataDir, debugLogDir and
 * cacheDir are fixed at class load under external storage, while root and the paths derived from
 * it are set by initPaths. Call initPaths before reading those root-based fields: until then root
 * is null, and they hold strings that begin with "null".
 */
package com.melviria.launcherstyleoppof5theme.common.constants;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.PermissionChecker;

import java.io.File;

public final class StoragePaths {

    public static String root;

    public static final String dataDir = FileUtils.getExternalStoragePath() + File.separator + "LauncherLab_Data";

    public static String backupDir = root + File.separator + "backup";

    public static String resDir = root + File.separator + "res";

    public static String drawableDir = resDir + File.separator + "drawable";

    public static String xpackagesDir = root + File.separator + "xpackages";

    public static String localXpackageDir = xpackagesDir + File.separator + "local_xpackage";

    public static final String debugLogDir = dataDir + File.separator + "debug_log";

    public static final String cacheDir = dataDir + File.separator + "cache";

    public static void initPaths(Context context) {

        // Uses the write-external-storage permission as the test for whether external storage can
        // hold the data.
        boolean isSdCardAvailable = PermissionChecker.getInstance().hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (isSdCardAvailable) {
            root = FileUtils.getExternalStoragePath() + File.separator + "LauncherLab_Data";
        } else {
            // Without that permission, the data goes under the app's private files directory
            // instead.
            root = context.getFilesDir().getAbsoluteFile() + File.separator + "LauncherLab_Data";
        }

        // Order matters here: xpackagesDir and resDir must be set before localXpackageDir and
        // drawableDir, which are built from them.
        backupDir = root + File.separator + "backup";
        resDir = root + File.separator + "res";
        xpackagesDir = root + File.separator + "xpackages";
        localXpackageDir = xpackagesDir + File.separator + "local_xpackage";
        drawableDir = resDir + File.separator + "drawable";

    }

}
