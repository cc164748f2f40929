/*
 * Keeps its TaskHelper owner and writes one fixed info log line on logFailure, ignoring the
 * exception.
 */
package com.melviria.launcherstyleoppof5theme.task;

import android.util.Log;

class FailureCallback {

    final TaskHelper owner;

    FailureCallback(TaskHelper owner){
        this.owner = owner;
    }

    public void logFailure(Exception e) {
        Log.i("jamie.rowe", "onFailure");
    }
}
