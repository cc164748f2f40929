package com.melviria.launcherstyleoppof5theme.common.scroller;

public class ScreenScroller2 {
}
