/*
 * Keeps its TaskHelper owner and writes one fixed info log line on logSuccess, ignoring the object
 * passed.
 */
package com.melviria.launcherstyleoppof5theme.task;

import android.util.Log;

class SuccessCallback {


    final TaskHelper owner;

    SuccessCallback(TaskHelper owner){
        this.owner = owner;
    }


    public void logSuccess(Object o) {
        Log.i("jamie.rowe", "onSuccess");
    }
}
