/*
 * Decides whether an event from a sender, with its parameters and data, passes.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

public interface EventFilter
{
    public boolean accept(Object sender, int eventId, int intParam, int extraIntParam, Object data);
}
