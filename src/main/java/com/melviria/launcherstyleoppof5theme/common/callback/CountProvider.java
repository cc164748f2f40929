/*
 * Exposes one count value that implementers supply through getCount.
 */
package com.melviria.launcherstyleoppof5theme.common.callback;

public interface CountProvider {
    int getCount();
}
