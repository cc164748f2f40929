package com.melviria.launcherstyleoppof5theme.common.callback;

/**
 * A view that takes the back, home and menu keys while it is registered with
 * KeyEventHandlerRegistry. Each key has a pair: a check that says whether the handler wants the key
 * now, and the action, which returns true when it consumed the key.
 */
public interface ActionCallback {

    boolean isHandlerActive();

    boolean onBackPressed();

    boolean isHandlerEnabled();

    boolean onHomePressed();

    boolean isHandlerVisible();

    boolean onMenuPressed();
}
