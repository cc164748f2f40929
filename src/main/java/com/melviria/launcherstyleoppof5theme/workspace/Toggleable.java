/*
 * Declares one method, isGridScreen, whose boxed Boolean result may also be null.
 */
package com.melviria.launcherstyleoppof5theme.workspace;

public interface Toggleable {
    public Boolean isGridScreen();
}
