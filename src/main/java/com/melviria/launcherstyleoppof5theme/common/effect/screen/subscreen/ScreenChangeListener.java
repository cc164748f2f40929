package com.melviria.launcherstyleoppof5theme.common.effect.screen.subscreen;

public interface ScreenChangeListener {
}
