package com.melviria.launcherstyleoppof5theme.common.gesture.click;

public interface ViewActionListener {
}
