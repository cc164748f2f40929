package com.melviria.launcherstyleoppof5theme.common.i;

public class GestureDetector2 {
}
