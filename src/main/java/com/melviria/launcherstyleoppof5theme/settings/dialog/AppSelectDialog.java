/*
 * Shows an AppSelectedView2D at full window width in a dialog and gives that view the caller's
 * AppSelectedListener and this dialog. showForSelection shows the window and then binds the view
 * to an action id and its ItemActionInfo. The overridden dismiss listener resets the view whenever
 * the dialog closes.
 */
package com.melviria.launcherstyleoppof5theme.settings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.itemjson.ItemActionInfo;
import com.melviria.launcherstyleoppof5theme.settings.geture.AppSelectedListener;
import com.melviria.launcherstyleoppof5theme.settings.geture.AppSelectedView2D;

public class AppSelectDialog extends Dialog {
    private AppSelectedView2D appSelectedView;

    public AppSelectDialog(Context context, final AppSelectedListener listener) {
        super(context, R.style.LLDialogTheme);
        // Inflated with a null parent, so the layout's root layout attributes are not applied; the
        // width is set on the window below instead.
        appSelectedView = (AppSelectedView2D) LayoutInflater.from(context).inflate(R.layout.app_selected_2d, null);
        appSelectedView.setOnAppSelectedListener(listener);
        appSelectedView.setDialog(this);
        setContentView(appSelectedView);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    public void showForSelection(int actionId, ItemActionInfo info) {
        // The view is bound only after show() has returned.
        super.show();
        appSelectedView.bind(actionId, info);
    }

    @Override
    public void setOnDismissListener(final OnDismissListener listener) {
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                appSelectedView.reset();
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
                // This self-call goes back through the override with null, so a new wrapper is
                // installed that still resets the view on later dismissals but forwards to no
                // listener. A caller that wants the callback again must set it before each
                // showing.
                AppSelectDialog.this.setOnDismissListener(null);
            }
        });
    }
}
