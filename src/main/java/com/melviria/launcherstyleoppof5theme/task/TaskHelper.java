/*
 * Stores the context and activity given at construction and exposes a public raw list that callers
 * read and fill directly.
 */
package com.melviria.launcherstyleoppof5theme.task;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class TaskHelper {

    public ArrayList items = new ArrayList();
    private Context context;
    private Activity activity;

    public TaskHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }
    public void reset() {

    }

    private void release() {

    }
}
