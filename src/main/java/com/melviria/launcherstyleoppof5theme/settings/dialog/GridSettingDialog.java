/*
 * Edits a grid's row and column counts with two NumberSelectorViews inside an OK/Cancel option
 * dialog. Callers set the maxima, then the current values, and read them back with getRow and
 * getColumn.
 */
package com.melviria.launcherstyleoppof5theme.settings.dialog;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;

public class GridSettingDialog extends BaseOptionDialog {
    private NumberSelectorView columnSelector;
    private NumberSelectorView rowSelector;

    public GridSettingDialog(Context context) {
        super(context);

        columnSelector = (NumberSelectorView) findViewById(R.id.column);
        rowSelector = (NumberSelectorView) findViewById(R.id.row);
    }

    @Override
    protected int getTitleResId() {
        return R.string.pref_screens_set_grid_summary;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_setting_screen_grid_dialog_content;
    }

    @Override
    protected boolean showCancelButton() {
        return true;
    }

    @Override
    protected boolean showOkButton() {
        return true;
    }

    /**
     * During a drag or fling, the selector derives this value from its current scroll position.
     */
    public int getRow() {
        return rowSelector.getCurrentValue();
    }

    public int getColumn() {
        return columnSelector.getCurrentValue();
    }

    public void setColumn(int value) {
        columnSelector.setCurrentValue(value);
    }

    public void setRow(int value) {
        rowSelector.setCurrentValue(value);
    }

    /**
     * The minimum is fixed at 2. Call this before setRow, because setCurrentValue clamps to the
     * range in force: setRow(12) under the default 2 to 10 range stores 10. A maximum below 2 or
     * above 99 throws IllegalArgumentException.
     */
    public void setRowMaximum(int maximum) {
        rowSelector.setRange(2, maximum);
    }

    /**
     * Same rule as setRowMaximum, applied to the column selector.
     */
    public void setColumnMaximum(int maximum) {
        columnSelector.setRange(2, maximum);
    }
}
