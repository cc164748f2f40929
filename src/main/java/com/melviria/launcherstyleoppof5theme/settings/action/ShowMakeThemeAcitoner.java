/*
 * Opens the theme-making web activity in a new task; it needs no setup.
 */
package com.melviria.launcherstyleoppof5theme.settings.action;

import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.common.guide.MakeThemeWebActivity;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

public class ShowMakeThemeAcitoner extends AbstractPreferenceAcitoner {

    @Override
    public void initPreference(Context context, PreferenceItemView view, Intent params) {

    }

    @Override
    public void runAction(final Context context, PreferenceItemView view, Intent params) {
        Intent intent = new Intent(context, MakeThemeWebActivity.class);
        // NEW_TASK allows the start from any Context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
