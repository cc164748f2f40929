/*
 * Callback a CellHoverTimer invokes once its hover delay has elapsed.
 */
package com.melviria.launcherstyleoppof5theme.common.views.celllayout;

interface StateCallback {
    public void onStateReady(CellHoverTimer timer);
}
