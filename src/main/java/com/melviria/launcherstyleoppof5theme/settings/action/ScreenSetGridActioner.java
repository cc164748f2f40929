/*
 * Lets the user choose the home screen grid's rows and columns in a dialog and stores them as
 * "screen_row" and "screen_col" in AppSettings group 1. runAction builds the dialog once, capping
 * its column and row limits by how many icon cells fit on the display. Each time the dialog opens,
 * it loads the stored values. This actioner is the dialog's own listener: onOk reads both values,
 * saves them together and dismisses, while onCancel only dismisses.
 */
package com.melviria.launcherstyleoppof5theme.settings.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.melviria.launcherstyleoppof5theme.AppSettings;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.model.Param;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.settings.dialog.GridSettingDialog;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.List;

public class ScreenSetGridActioner extends AbstractPreferenceAcitoner implements BaseOptionDialog.OptionListener {

    private GridSettingDialog gridDialog;
    private Context context;
    private PreferenceItemView view;

    @Override
    public void initPreference(Context context, PreferenceItemView view, Intent params) {
        int defRow = context.getResources().getInteger(R.integer.def_screen_row);
        int defCol = context.getResources().getInteger(R.integer.def_screen_col);
        AppSettings spfSetting = AppSettings.getInstance();
        spfSetting.getInt(1, "screen_row", defRow);
        spfSetting.getInt(1, "screen_col", defCol);
        this.context = context;
        this.view = view;
    }

    @Override
    public void runAction(Context context, PreferenceItemView view, Intent params) {
        // The dialog and its limits are computed only on the first run and reused later, so a
        // later change in display size does not update the maximums.
        if (gridDialog == null) {
            gridDialog = new GridSettingDialog(context);

            int iconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
            // A cell is the icon size plus 5 px, and integer division drops the remainder. For
            // example, a 144 px icon on a 1080 px wide display gives 1080 / 149 = 7 columns.
            int cellWidth = iconSize + 5;
            int maxCol = ScreenUtils.getDisplayWidth(context) / cellWidth;
            gridDialog.setColumnMaximum(maxCol);

            int maxPageTopPadding = context.getResources().getDimensionPixelSize(R.dimen.workspace_page_top_padding);
            int pageBottomPadding = context.getResources().getDimensionPixelSize(R.dimen.workspace_page_bottom_padding);
            int cellHeight = cellWidth + context.getResources().getDimensionPixelSize(R.dimen.app_icon_font_height) + context.getResources().getDimensionPixelSize(R.dimen.app_icon_text_pad);
            // The usable height is the display height minus both workspace paddings, divided by
            // the cell height (cell width plus label font height plus text pad). For example,
            // (1920 - 100 - 100) / (149 + 40 + 10) = 1720 / 199 = 8 rows.
            int maxRow = (ScreenUtils.getDisplayHeight(context) - pageBottomPadding - maxPageTopPadding) / cellHeight;
            gridDialog.setRowMaximum(maxRow);
            gridDialog.setOptionListener(this);
        }
        // Values are reloaded from settings on every open, so edits from a cancelled dialog never
        // carry over to the next open.
        if (!gridDialog.isShowing()) {
            int defRow = context.getResources().getInteger(R.integer.def_screen_row);
            int defCol = context.getResources().getInteger(R.integer.def_screen_col);
            AppSettings spfSetting = AppSettings.getInstance();
            int row = spfSetting.getInt(1, "screen_row", defRow);
            int col = spfSetting.getInt(1, "screen_col", defCol);
            gridDialog.setColumn(col);
            gridDialog.setRow(row);
            gridDialog.show();
        }
    }

    @Override
    public void onCancel() {
        // Only the dialog calls this, and it exists once runAction has created it and set this
        // object as its listener.
        if (gridDialog.isShowing()) {
            gridDialog.dismiss();
        }
    }

    @Override
    public void onOk() {
        int row = gridDialog.getRow();
        int col = gridDialog.getColumn();
        AppSettings spfSetting = AppSettings.getInstance();
        List<Param> list = new ArrayList<Param>();
        list.add(new Param("screen_row", 1, row));
        list.add(new Param("screen_col", 1, col));
        // Both values go into group 1 in a single save, the same group that runAction reads from.
        spfSetting.saveParams(1, list);
        if (gridDialog.isShowing()) {
            gridDialog.dismiss();
        }
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("row", row);
        data.putInt("col", col);
        msg.setData(data);
    }

}
