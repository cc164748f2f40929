/*
 * Persists a version code in AppSettings under the key "version_code", and getVersionCode passes
 * -1 as both the first and last arguments to getInt.
 */
package com.melviria.launcherstyleoppof5theme.update;

import com.melviria.launcherstyleoppof5theme.AppSettings;

public class VersionStore {
    public static int versionCode;

    public static int getVersionCode() {
        return AppSettings.getInstance().getInt(-1, "version_code", -1);
    }

    public static void setVersionCode(int versionCode) {
        AppSettings.getInstance().putInt(-1, "version_code", versionCode);
    }
}
