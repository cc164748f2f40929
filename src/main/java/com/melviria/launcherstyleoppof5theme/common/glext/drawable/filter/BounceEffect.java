package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

public class BounceEffect {
}
