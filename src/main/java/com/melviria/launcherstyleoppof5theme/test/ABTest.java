package com.melviria.launcherstyleoppof5theme.test;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;

import java.util.Random;

/**
 * The A/B group of this user. A new install is put in group "a" or "b" at random, once; a user
 * who came from an older version is in group "upgrade" and keeps the default layout.
 */
public class ABTest {

    private static final String KEY_USER = "key_ab_test_user";

    private static ABTest instance;

    private final Preferences prefs;

    private ABTest(Context context) {
        prefs = Preferences.getInstance(context);
    }

    public static synchronized ABTest getInstance(Context context) {
        if (instance == null) {
            instance = new ABTest(context);
        }
        return instance;
    }

    public String getUser() {
        String user = prefs.getString(KEY_USER, null);
        if (user == null) {
            user = new Random().nextBoolean() ? "a" : "b";
            prefs.putString(KEY_USER, user);
        }
        return user;
    }

    public void setUpgradeUser() {
        prefs.putString(KEY_USER, "upgrade");
    }
}
