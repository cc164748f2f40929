/*
 * Option dialog that first shows a loading view and, once showContent is called, swaps it for a
 * content area whose text is reached through getMessageView. Back presses cannot close it.
 */
package com.melviria.launcherstyleoppof5theme.settings.dialog;

import android.view.View;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;

public class LoadingDialog extends BaseOptionDialog {
    private View loadingView;
    private View contentView;
    private TextView messageView;

    @Override
    protected int getTitleResId() {
        return R.string.pref_update_loading_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_setting_update_dialog_content;
    }

    @Override
    protected boolean showCancelButton() {
        return true;
    }

    @Override
    protected boolean showOkButton() {
        return true;
    }

    public void showContent() {
        // INVISIBLE rather than GONE keeps the loading view's space, so the layout does not
        // collapse when content appears.
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Back is ignored, so the dialog has to be closed some other way.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    protected LoadingDialog() {
        super(null);
    }
}
