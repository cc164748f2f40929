/*
 * Shows on a switch preference whether this app is the default home app, and lets the user change
 * it. Both methods ignore items that are not PreferenceSwitchItemView.
 */
package com.melviria.launcherstyleoppof5theme.settings.action;

import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceSwitchItemView;

public class DefaultLauncherActioner extends AbstractPreferenceAcitoner {

    @Override
    public void initPreference(Context context, PreferenceItemView preferenceItem, Intent intent) {
        if (preferenceItem instanceof PreferenceSwitchItemView) {
            PreferenceSwitchItemView switchItem = (PreferenceSwitchItemView) preferenceItem;
            boolean defaultHome = PackageUtils.isDefaultHome(context);
            switchItem.setChecked(defaultHome);
            switchItem.setSummaryText(defaultHome ? R.string.pref_default_launcher_summary_on
                    : R.string.pref_default_launcher_summary_off);
        }
    }

    @Override
    public void runAction(Context context, PreferenceItemView preferenceItem, Intent intent) {
        if (preferenceItem instanceof PreferenceSwitchItemView) {
            PreferenceSwitchItemView switchItem = (PreferenceSwitchItemView) preferenceItem;

            boolean defaultHome = PackageUtils.isDefaultHome(context);

            // The default home setting is cleared in both cases; when this app was not the
            // default, PackageUtils.openDisplaySettings is also called.
            PackageUtils.clearDefaultHome(context);

            if (!defaultHome) {
                PackageUtils.openDisplaySettings(context);
            }

            // The state is re-queried straight after these calls, so the switch shows whatever
            // PackageUtils.isDefaultHome reports at that moment.
            defaultHome = PackageUtils.isDefaultHome(context);
            switchItem.setChecked(defaultHome);
            switchItem.setSummaryText(defaultHome ? R.string.pref_default_launcher_summary_on
                    : R.string.pref_default_launcher_summary_off);
        }
    }

}
