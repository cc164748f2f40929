/*
 * Holds the provider content URI whose path names the app table from DatabaseHelper.
 */
package com.melviria.launcherstyleoppof5theme.common.database.dbtables;

import android.net.Uri;

public class AppTable extends BaseTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.melviria.launcherstyleoppof5theme.provider.LauncherProvider/app");

}
