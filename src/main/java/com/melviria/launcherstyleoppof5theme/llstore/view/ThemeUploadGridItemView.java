/*
 * A grid cell with an image, a checkbox and a label showing its place in the selection order.
 * onFinishInflate looks up the child views, so the getters return null before inflation finishes.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;

public class ThemeUploadGridItemView extends RelativeLayout {
    private ViewGroup itemContentLayout;
    private ImageView imageView;
    private CheckBox checkBox;
    private TextView indexText;
    /**
     * Zero-based selection position; -1 until the cell is first checked.
     */
    private int selectedIndex = -1;

    public ThemeUploadGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        itemContentLayout = (ViewGroup) findViewById(R.id.item_content_layout);
        imageView = (ImageView) findViewById(R.id.image);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        indexText = (TextView) findViewById(R.id.selected_index);
    }

    public ViewGroup getItemContentLayout() {
        return itemContentLayout;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * index is zero-based and the label shows index + 1, so 0 displays "1". Unchecking hides the
     * label but keeps selectedIndex, so getSelectedIndex still returns the last index.
     */
    public void setChecked(boolean checked, int index) {
        if (checked) {
            selectedIndex = index;

            checkBox.setChecked(true);
            indexText.setText(String.valueOf(index + 1));
            indexText.setVisibility(View.VISIBLE);
        } else {
            checkBox.setChecked(false);
            indexText.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
