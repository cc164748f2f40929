/*
 * Holds the provider content URI whose path names the screen table from DatabaseHelper.
 */
package com.melviria.launcherstyleoppof5theme.common.database.dbtables;

import android.net.Uri;

public class ScreenTable extends BaseTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.melviria.launcherstyleoppof5theme.provider.LauncherProvider/screen");

}
