package com.melviria.launcherstyleoppof5theme;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second HOME candidate, disabled in the manifest. PackageUtils.clearDefaultHome enables it for
 * a moment so that the system drops its preferred home; if it is ever started, it closes at once.
 */
public class FakeLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
