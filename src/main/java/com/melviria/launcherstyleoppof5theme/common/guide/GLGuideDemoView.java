package com.melviria.launcherstyleoppof5theme.common.guide;

public class GLGuideDemoView {
}
