package com.melviria.launcherstyleoppof5theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's entry in the app list (MAIN/LAUNCHER; PackageUtils.getMainComponent names it): opens
 * the home screen and closes.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LauncherActivity.class));
        finish();
    }
}
