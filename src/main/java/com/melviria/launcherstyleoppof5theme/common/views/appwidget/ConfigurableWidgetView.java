package com.melviria.launcherstyleoppof5theme.common.views.appwidget;

public class ConfigurableWidgetView {
}
