package com.melviria.launcherstyleoppof5theme.common.effect.screen.grid;

public class GridScreenEffector2 {
}
