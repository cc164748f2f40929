package com.melviria.launcherstyleoppof5theme.common.constants;

import android.os.Environment;

/**
 * This class provides lab-wide constants
 */
public final class ExternalStorage {

    /**
     * File locations on the external storage directory
     */
    public static final class Locations {
        /**
         * Resolved once when the class loads, so later storage changes are not picked up.
         */
        public static final String externalRoot = Environment.getExternalStorageDirectory().getPath();
        public static final String themeDir = externalRoot + "/LauncherLab_Data/theme/";
        public static final String pfuDir = externalRoot + "/.pfu";
    }
}
