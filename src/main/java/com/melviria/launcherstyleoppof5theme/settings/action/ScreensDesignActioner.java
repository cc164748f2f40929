/*
 * Has no setup of its own; when run, it hands off to the screen preview and closes the settings
 * screen without the usual finish path.
 */
package com.melviria.launcherstyleoppof5theme.settings.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.common.util.CrossProcessMessage;
import com.melviria.launcherstyleoppof5theme.common.util.TimedFlags;
import com.melviria.launcherstyleoppof5theme.settings.activity.PreferenceActivity;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

public class ScreensDesignActioner extends AbstractPreferenceAcitoner {

    @Override
    public void initPreference(Context context, PreferenceItemView view, Intent params) {

    }

    @Override
    public void runAction(Context context, PreferenceItemView view, Intent params) {
        // Asks for the screen preview through a timed flag, then sets the finish flag
        // and closes the settings screen.
        CrossProcessMessage.sendMessage(context, "show_xscreen_preview", true, 0, 0);
        // The flag is set before finishQuietly, so it is already in place when the settings
        // activity closes.
        TimedFlags.setFlag("parent_activity_finish", true, 0, 0);
        if (context instanceof Activity) {
            ((PreferenceActivity) context).finishQuietly();
        }
    }

}
