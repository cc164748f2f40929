package com.melviria.launcherstyleoppof5theme.common.views.appwidget;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * The android view of a widget. A widget whose provider has a configure activity is
 * configurable: a tap on it configures it again.
 */
public class ConfigurableWidgetView extends AppWidgetHostView {

    public ConfigurableWidgetView(Context context) {
        super(context);
    }

    /** Readies the view for use without a host: it keeps no padding of its own. */
    public void init() {
        setPadding(0, 0, 0, 0);
    }

    public boolean isConfigurable() {
        AppWidgetProviderInfo info = getAppWidgetInfo();
        return info != null && info.configure != null;
    }
}
