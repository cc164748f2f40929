/*
 * Declares one dispatch callback taking two codes, a parameter, a Message and a delay flag.
 */
package com.melviria.launcherstyleoppof5theme.common.callback;

import android.os.Message;

public interface MessageHandler {
    void dispatch(int msg1, int msg2, int param, Message obj, boolean delay);
}
