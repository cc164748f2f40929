package com.melviria.launcherstyleoppof5theme.common.scroller;

public interface ScreenScrollerHolder {
}
