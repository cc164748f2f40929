/*
 * Binds a switch preference to the logger's debug mode. initPreference copies Logger.isDebugMode
 * into the switch's checked state and summary. runAction opens a confirmation dialog to enable or
 * to disable the mode, depending on its current value. The switch changes only in a dialog's OK
 * handler, after the Logger call, and is re-read from Logger rather than toggled. Items that are
 * not PreferenceSwitchItemView are ignored.
 */
package com.melviria.launcherstyleoppof5theme.settings.action;

import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.dialog.SimpleTextDialog;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceSwitchItemView;

public class DebugModeActioner extends AbstractPreferenceAcitoner {
    @Override
    public void initPreference(final Context context, final PreferenceItemView preferenceItem,
                               Intent intent) {
        if (Logger.isDebugMode()) {
            Logger.debug(getClass(), "doInit", null);
        }

        if (preferenceItem instanceof PreferenceSwitchItemView) {
            PreferenceSwitchItemView switchItem = (PreferenceSwitchItemView) preferenceItem;
            switchItem.setChecked(Logger.isDebugMode());
            switchItem.setSummaryText(Logger.isDebugMode() ? R.string.debug_mode_summary_on
                    : R.string.debug_mode_summary_off);
        }
    }

    @Override
    public void runAction(final Context context, final PreferenceItemView preferenceItem,
                          Intent intent) {
        if (Logger.isDebugMode()) {
            Logger.debug(getClass(), "doAction", null);
        }

        if (preferenceItem instanceof PreferenceSwitchItemView) {
            PreferenceSwitchItemView switchItem = (PreferenceSwitchItemView) preferenceItem;
            // The tap itself changes nothing; this branch only picks which confirmation dialog to
            // show, and cancelling either one leaves the mode and the switch unchanged.
            if (Logger.isDebugMode()) {
                disableDebugMode(context, switchItem);
            } else {
                enableDebugMode(context, switchItem);
            }
        }
    }

    private void enableDebugMode(final Context context, final PreferenceSwitchItemView switchItem) {
        final SimpleTextDialog dialog = new SimpleTextDialog(context, R.string.debug_mode,
                R.string.debug_mode_open_dialog_content);

        dialog.getOkButton().setText(R.string.debug_mode_open_dialog_ok);
        dialog.getCancelButton().setText(R.string.debug_mode_open_dialog_cancel);

        dialog.setOptionListener(new BaseOptionDialog.OptionListener() {

            @Override
            public void onOk() {
                Logger.enableDebugMode(context);
                // The switch and summary are re-read from Logger after enabling, so they show the
                // mode Logger actually reports.
                switchItem.setChecked(Logger.isDebugMode());
                switchItem.setSummaryText(Logger.isDebugMode() ? R.string.debug_mode_summary_on
                        : R.string.debug_mode_summary_off);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    private void disableDebugMode(final Context context, final PreferenceSwitchItemView switchItem) {
        final SimpleTextDialog dialog = new SimpleTextDialog(context, R.string.debug_mode,
                R.string.debug_mode_close_dialog_content);

        dialog.getOkButton().setText(R.string.send);
        dialog.getCancelButton().setText(R.string.send_later);

        dialog.setOptionListener(new BaseOptionDialog.OptionListener() {

            @Override
            public void onOk() {
                // Debug mode is turned off before Logger.sendLogs is called. The cancel button,
                // labelled send later, only dismisses the dialog and leaves debug mode on.
                Logger.disableDebugMode(context);
                switchItem.setChecked(Logger.isDebugMode());
                switchItem.setSummaryText(Logger.isDebugMode() ? R.string.debug_mode_summary_on
                        : R.string.debug_mode_summary_off);

                Logger.sendLogs(context);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }

        });
        dialog.show();
    }

}
