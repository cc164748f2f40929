/*
 * Listener for ScreenDataManager's numbered event Messages, called on the main looper.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather;

import android.os.Message;

public interface MessageCallback {

    public void onMessage(Message msg);
}
