package com.melviria.launcherstyleoppof5theme.common.views;

public class GLWidgetView {
}
