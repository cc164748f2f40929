/*
 * Holds the provider content URI whose path names the appdrawer_item table created in
 * DatabaseHelper.
 */
package com.melviria.launcherstyleoppof5theme.common.database.dbtables;

import android.net.Uri;

public class AppDrawerItemTable extends BaseTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.melviria.launcherstyleoppof5theme.provider.LauncherProvider/appdrawer_item");

}
