/*
 * Drop-down picker built on a LinearLayout. A click toggles a PopupWindow holding a ListView
 * filled by the caller's adapter, and choosing a row copies that item's toString() into the child
 * TextView with id text. The choice is read back as that displayed text. FeedbackDialog closes the
 * popup through dismissPopup when its window is pressed.
 */
package com.melviria.launcherstyleoppof5theme.settings.dialog;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;

public class PreferenceFeedbackSpinner extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private PopupWindow popupWindow;
    private ListView listView;
    private TextView valueText;

    public PreferenceFeedbackSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceFeedbackSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        // The list exists from construction, so setAdapter works before the popup has ever been
        // created.
        listView = new ListView(context);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
        listView.setBackgroundResource(R.drawable.launcher_setting_feedback_drop_down_bg);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // valueText comes from the inflated children, so setSelection and getSelectedItem need a
        // child with id text and work only after inflation.
        valueText = (TextView) findViewById(R.id.text);
    }


    @Override
    public void onClick(View v) {
        if (popupWindow == null) {
            // Created lazily on the first click; its width is this view's width at that moment and
            // is not updated afterwards.
            popupWindow = new PopupWindow(getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(listView);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // 0xffffff has a zero alpha byte, so this background is fully transparent.
            popupWindow.setBackgroundDrawable(new PaintDrawable(0xffffff));
            listView.setFocusable(true);
            listView.setFocusableInTouchMode(true);
            // Losing focus or pressing Back inside the list closes the popup.
            listView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            listView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            result = true;
                        }
                    }
                    return result;
                }
            });
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(this);
        }
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Shows the item at position without opening the popup. An adapter must be set first.
     */
    public void setSelection(int position) {
        valueText.setText(listView.getAdapter().getItem(position).toString());
    }

    /**
     * Returns the displayed label, not a position.
     */
    public String getSelectedItem() {
        return valueText.getText().toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        valueText.setText(listView.getAdapter().getItem(position).toString());
        popupWindow.dismiss();
    }
}
