package com.melviria.launcherstyleoppof5theme.common.privacy.cache;

import com.melviria.launcherstyleoppof5theme.common.constants.StoragePaths;

import java.io.File;

/**
 * Work space for packing and unpacking screen packs.
 */
public final class CacheFolder {

    private CacheFolder() {
    }

    /** StoragePaths.cacheDir/temp, created when missing. */
    public static File getTempFolder() {
        File folder = new File(StoragePaths.cacheDir, "temp");
        folder.mkdirs();
        return folder;
    }
}
