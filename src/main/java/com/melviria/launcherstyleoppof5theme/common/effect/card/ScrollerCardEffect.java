package com.melviria.launcherstyleoppof5theme.common.effect.card;

public class ScrollerCardEffect {
}
