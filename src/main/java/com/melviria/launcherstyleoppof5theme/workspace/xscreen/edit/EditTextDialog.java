/*
 * A Dialog that inflates a layout with a title, a text input, a plain message, a radio group and
 * up to three buttons in onCreate, then sizes its panel from the screen. Each button runs its
 * listener, if one is set, and then dismisses the dialog. The setters only take effect once the
 * views exist, because each one checks its view for null, so they belong after the dialog has been
 * created. showTextMessage() and showRadioMessage() switch which message widget is shown, and
 * touching the input's right-hand drawable clears the text.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;

public class EditTextDialog extends Dialog {
    /**
     * The listener fields are read when a button is clicked, so they can be set or replaced after
     * bindButtons() has run.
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
    /**
     * Package-private and accessed by the touch listener's override, which clears it.
     */
    EditText messageInput;
    private TextView messageTextView;
    private RadioGroup messageRadioGroup;
    private boolean autoDismiss = true;

    public EditTextDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public EditTextDialog(Context context) {
        this(context, R.style.EditTextDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are found first, then the width is adjusted and the buttons are wired, and only
        // then is the tree attached.
        View content = createView();
        if (content != null) {
            adjustLayoutWidth(layout, context);
            bindButtons();
            setContentView(content);
        }
    }

    /**
     * Each call inflates a new tree and overwrites every view field.
     */
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View content = inflater.inflate(R.layout.xscreen_lagyer_edit_text_dialog, null);
        layout = (LinearLayout) content.findViewById(R.id.dialog_layout);
        titleView = (TextView) content.findViewById(R.id.dialog_title);
        messageInput = (EditText) content.findViewById(R.id.dialog_msg);
        // Touching the right-hand compound drawable clears the input
        messageInput.setOnTouchListener(new DrawableTouchListener(messageInput) {
            @Override
            public boolean onDrawableTouched(MotionEvent event) {
                messageInput.setText("");
                return true;
            }
        });
        messageTextView = (TextView) content.findViewById(R.id.dialog_msg_tv);
        messageRadioGroup = (RadioGroup) content.findViewById(R.id.dialog_msg_rg);
        okButton = (TextView) content.findViewById(R.id.dialog_ok);
        cancelButton = (TextView) content.findViewById(R.id.dialog_cancel);
        middleButton = (TextView) content.findViewById(R.id.dialog_middle_button);

        return content;
    }

    /**
     * Uses the shorter screen side minus a padding dimension. Example: 1080×1920 with 80 px
     * padding gives 1000, and 1920×1080 also gives 1000. The layout must already have
     * LayoutParams, which it gets from its inflated parent.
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

    /**
     * Sets the layout's own title view, not the Dialog window title. Before onCreate the view is
     * null and the call is ignored.
     */
    @Override
    public void setTitle(int id) {
        if (this.titleView != null) {
            this.titleView.setText(id);
        }
    }

    /**
     * Ignored before onCreate, because okButton is still null then. The text comes from a string
     * resource id.
     */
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

    public void bindButtons() {
        if (this.okButton != null) {
            this.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EditTextDialog.this.okListener != null) {
                        EditTextDialog.this.okListener.onClick(v);
                    }
                    // The dialog is dismissed after the listener runs, even when none is set, so a
                    // listener can still read getMessage() here.
                    dismiss();
                }
            });
        }

        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EditTextDialog.this.cancelListener != null) {
                        EditTextDialog.this.cancelListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }

        if (this.middleButton != null) {
            this.middleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EditTextDialog.this.middleListener != null) {
                        EditTextDialog.this.middleListener.onClick(v);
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

    /**
     * text must not be null, because its length is used to put the cursor at the end. Example:
     * "abc" gives a caret at 3.
     */
    public void setMessage(String text) {
        if (this.messageInput != null) {
            this.messageInput.setText(text);
            Selection.setSelection(this.messageInput.getText(), text.length());
        }
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard as a non-explicit request.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns the live Editable, not a snapshot. It needs the views to exist, because messageInput
     * is not checked for null here.
     */
    public CharSequence getMessage() {
        return this.messageInput.getText();
    }

    /**
     * In both modes the plain message view stays hidden, and only the input or the radio group is
     * shown.
     */
    public void showTextMessage() {
        if (this.messageInput != null) {
            this.messageInput.setVisibility(View.VISIBLE);
        }
        if (this.messageTextView != null) {
            this.messageTextView.setVisibility(View.GONE);
        }
        if (this.messageRadioGroup != null) {
            this.messageRadioGroup.setVisibility(View.GONE);
        }
    }

    public void showRadioMessage() {
        if (this.messageInput != null) {
            this.messageInput.setVisibility(View.GONE);
        }
        if (this.messageTextView != null) {
            this.messageTextView.setVisibility(View.GONE);
        }
        if (this.messageRadioGroup != null) {
            this.messageRadioGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An inner class, so each instance is tied to this dialog. The right-hand drawable is captured
     * at construction, so drawables set later are not seen.
     */
    public abstract class DrawableTouchListener implements View.OnTouchListener {
        private int touchSlop = 20;
        Drawable endDrawable;

        public DrawableTouchListener(EditText editText) {
            Drawable[] drawables = editText.getCompoundDrawables();
            // getCompoundDrawables orders the drawables left, top, right, bottom, so index 2 is
            // the right-hand one.
            if (drawables != null && drawables.length == 4)
                endDrawable = drawables[2];
        }

        public abstract boolean onDrawableTouched(MotionEvent event);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is tested. Every other event, and any touch outside the band,
            // returns false so the EditText handles it normally.
            if (event.getAction() == MotionEvent.ACTION_DOWN && endDrawable != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect =  endDrawable.getBounds();
                // The horizontal band extends 2 * touchSlop (40 px) past the drawable's left edge.
                // Example: view width 1000, drawable width 48, paddingRight 16 gives x from 896 to
                // 984.
                // Vertically it reaches touchSlop below the bottom padding line.
                if (x >= (v.getWidth() - rect.width() - v.getPaddingRight() - touchSlop * 2) &&
                        x <= (v.getWidth() - v.getPaddingRight()) &&
                        y >= 0 && y <= (v.getHeight() - v.getPaddingBottom() + touchSlop)) {
                    return onDrawableTouched(event);
                }
            }
            return false;
        }
    }
}
