/*
 * Option dialog with no title and no OK or Cancel button that hosts a single ListView. Callers
 * such as the feedback mail chooser set its adapter and item click listener through getListView.
 */
package com.melviria.launcherstyleoppof5theme.settings.dialog;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;

public class ListDialog extends BaseOptionDialog {
    private ListView listView;

    public ListDialog(Context context) {
        super(context);
        listView = (ListView) findViewById(R.id.list_view);
        // Zero margins let the list fill the content area. The cast requires the content layout to
        // carry LinearLayout.LayoutParams.
        FrameLayout contentLayout = getContentLayout();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        contentLayout.setLayoutParams(params);
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_setting_list_dialog_content;
    }

    @Override
    protected boolean showCancelButton() {
        return false;
    }

    @Override
    protected boolean showOkButton() {
        return false;
    }

    public ListView getListView() {
        return listView;
    }
}
