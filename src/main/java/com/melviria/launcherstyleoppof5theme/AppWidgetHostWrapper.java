package com.melviria.launcherstyleoppof5theme;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.melviria.launcherstyleoppof5theme.common.views.appwidget.ConfigurableWidgetView;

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

    /** The workspace takes every widget view as a ConfigurableWidgetView. */
    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new ConfigurableWidgetView(context);
    }
}
