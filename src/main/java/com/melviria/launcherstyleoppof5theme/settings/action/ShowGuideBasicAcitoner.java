/*
 * Shows guide 0 through GLGuideDemoView, then after 200 ms sets the timed "parent_activity_finish"
 * flag and finishes the settings activity.
 */
package com.melviria.launcherstyleoppof5theme.settings.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.common.guide.GLGuideDemoView;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.TimedFlags;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

public class ShowGuideBasicAcitoner extends AbstractPreferenceAcitoner {

    @Override
    public void initPreference(Context context, PreferenceItemView view, Intent params) {

    }

    @Override
    public void runAction(final Context context, PreferenceItemView view, Intent params) {
        GLGuideDemoView.showGuide(0, false);

        // Finishing is delayed 200 ms after the guide is requested rather than done at once. The
        // context must be an Activity for the cast inside to succeed.
        TaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                TimedFlags.setFlag("parent_activity_finish", true, 0, 0);
                ((Activity) context).finish();
            }
        }, 200);
    }

}
