/*
 * A Dialog with a title and up to three buttons, inflated in onCreate. Its panel width uses the
 * same shorter-side-minus-padding rule as EditTextDialog. Each button runs its listener, if one is
 * set, and then dismisses. The setters check their views for null, so they have no effect until
 * the dialog has been created. setMiddleButton() also makes the middle button visible, while the
 * other visibility and enable setters leave the text and listeners as they are.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;

public class TextViewDialog extends Dialog {
    /**
     * The listeners are public and read at click time, so assigning one after onCreate still takes
     * effect.
     */
    public Context context = null;
    public LinearLayout layout;
    public View.OnClickListener cancelListener;
    public View.OnClickListener okListener;
    public View.OnClickListener middleListener;
    public TextView middleButton;
    public TextView cancelButton;
    public TextView okButton;
    public TextView titleView;

    public TextViewDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public TextViewDialog(Context context) {
        this(context, R.style.EditTextDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // As in EditTextDialog, the views are looked up, the width set and the buttons wired
        // before setContentView.
        View content = createView();
        if (content != null) {
            adjustLayoutWidth(layout, context);
            bindButtons();
            setContentView(content);
        }
    }

    /**
     * The layout has no input fields, only a title and buttons. Each call inflates anew and
     * replaces the view fields.
     */
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View content = inflater.inflate(R.layout.xscreen_lagyer_text_view_dialog, null);
        layout = (LinearLayout) content.findViewById(R.id.dialog_layout);
        titleView = (TextView) content.findViewById(R.id.dialog_title);
        okButton = (TextView) content.findViewById(R.id.dialog_ok);
        cancelButton = (TextView) content.findViewById(R.id.dialog_cancel);
        middleButton = (TextView) content.findViewById(R.id.dialog_middle_button);
        return content;
    }

    /**
     * Example: a 720×1280 screen with 60 px padding sets the width to 660. A landscape screen of
     * 1280×720 gives the same result.
     */
    public static void adjustLayoutWidth(LinearLayout layout, Context context) {
        if (layout != null) {
            int screenWidth = DensityUtils.screenWidth;
            int screenHeight = DensityUtils.screenHeight;
            if (screenWidth > screenHeight) {
                screenWidth = screenHeight;
            }
            int paddingWidth = (int) context.getResources().getDimension(R.dimen.xscreen_editpanel_dialog_padding_width);
            layout.getLayoutParams().width = screenWidth - paddingWidth;
        }
    }

    @Override
    public void setTitle(int id) {
        if (this.titleView != null) {
            this.titleView.setText(id);
        }
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE. It is ignored before onCreate.
     */
    public void setCancelVisibility(int visibility) {
        if (this.cancelButton != null) {
            this.cancelButton.setVisibility(visibility);
        }
    }

    public void setMiddleVisibility(int visibility) {
        if (this.middleButton != null) {
            this.middleButton.setVisibility(visibility);
        }
    }

    /**
     * A disabled button does not perform its click, so neither the cancel listener nor dismiss()
     * runs.
     */
    public void setCancelEnabled(boolean enabled) {
        if (this.cancelButton != null) {
            this.cancelButton.setEnabled(enabled);
        }
    }

    public void setOkButton(int id, View.OnClickListener listener) {
        if (this.okButton != null) {
            this.okButton.setText(context.getText(id));
            this.okListener = listener;
        }
    }

    public void setCancelButton(int id, View.OnClickListener listener) {
        if (this.cancelButton != null) {
            this.cancelButton.setText(context.getText(id));
            this.cancelListener = listener;
        }
    }

    /**
     * Shows the button as well as labelling it, so it needs no separate setMiddleVisibility call.
     */
    public void setMiddleButton(int id, View.OnClickListener listener) {
        if (this.middleButton != null) {
            this.middleButton.setText(context.getText(id));
            this.middleListener = listener;
            setMiddleVisibility(View.VISIBLE);
        }
    }

    /**
     * Each button runs its listener first and then dismisses, and dismiss() runs even when the
     * listener is null.
     */
    public void bindButtons() {
        if (this.okButton != null) {
            this.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextViewDialog.this.okListener != null) {
                        TextViewDialog.this.okListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }

        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextViewDialog.this.cancelListener != null) {
                        TextViewDialog.this.cancelListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }

        if (this.middleButton != null) {
            this.middleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextViewDialog.this.middleListener != null) {
                        TextViewDialog.this.middleListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
