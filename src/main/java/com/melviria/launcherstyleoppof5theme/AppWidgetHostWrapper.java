package com.melviria.launcherstyleoppof5theme;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The AppWidgetHost that LauncherActivity owns from start to destroy: it listens for widget
 * updates, allocates and deletes widget ids and creates the widget views. It uses the host id of
 * the database's loader, so the ids bound while loading belong to it.
 */
public class AppWidgetHostWrapper extends AppWidgetHost {

    public static final int HOST_ID = 1022;

    public AppWidgetHostWrapper(Context context) {
        super(context, HOST_ID);
    }
}
