/*
 * Item view for theme sharing in the GL view tree. It shows a preview image, a checkbox, and a
 * text label with the item's 1-based selection order, all driven by setSelectedState().
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.view.GLRelativeLayout;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLCheckBox;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;

/**
 * 主题分享的item视图
 */
public class ThemeShareItemView extends GLRelativeLayout {
	
	private GLViewGroup content;
	private GLImageView image;
	private GLTextView selectedIndexView;
	private GLCheckBox checkBox;
	/**
	 * The selection order of this item. It stays -1 until the item is first selected, and
	 * deselecting does not reset it.
	 */
	private int selectedPosition = -1;
	
	public ThemeShareItemView(Context context) {
		super(context);
	}
	
	public ThemeShareItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = (GLViewGroup)findViewById(R.id.item_content_layout);
		image = (GLImageView)findViewById(R.id.image);
		// Previews are stretched to fill the image view.
		image.setScaleType(GLImageView.ScaleType.FIT_XY);
		checkBox = (GLCheckBox)findViewById(R.id.checkbox);
		// Starts with the unselected background until setSelectedState() changes it.
		checkBox.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.llstore_upload_themes_unselect));
		selectedIndexView = (GLTextView)findViewById(R.id.selected_index);
	}
	
	public GLViewGroup getContent() {
		return content;
	}
	
	public GLImageView getImageView() {
		return image;
	}
	
	/**
	 * For a selected item, stores the index, checks the box and shows index + 1, so index 0 shows
	 * "1". For an unselected item, unchecks the box and hides only the index label; the checkbox
	 * stays visible.
	 */
	public void setSelectedState(boolean selected, int selectedIndex) {
		if (selected) {
			selectedPosition = selectedIndex;
			checkBox.setChecked(true);
			checkBox.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.llstore_upload_themes_selected));
			checkBox.setVisibility(View.VISIBLE);
			selectedIndexView.setText(String.valueOf(selectedIndex + 1));
			selectedIndexView.setVisibility(View.VISIBLE);
		} else {
			checkBox.setChecked(false);
			checkBox.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.llstore_upload_themes_unselect));
			selectedIndexView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Reflects the checkbox itself, so it follows the last setSelectedState() call and not
	 * selectedPosition.
	 */
	public boolean isChecked() {
		return checkBox.isChecked();
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
}
