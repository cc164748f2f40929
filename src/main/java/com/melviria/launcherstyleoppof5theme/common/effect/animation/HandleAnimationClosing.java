package com.melviria.launcherstyleoppof5theme.common.effect.animation;

public class HandleAnimationClosing {
}
