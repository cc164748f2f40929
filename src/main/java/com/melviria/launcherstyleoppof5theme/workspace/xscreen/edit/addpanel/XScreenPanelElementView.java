/*
 * One grid cell that shows an element's icon and title. A press highlights the image background
 * and stores the cell in the static `selected`, which lets the panel reset it when a horizontal
 * swipe takes over. Release or cancel restores the normal background.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.view.GLLinearLayout;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;

public class XScreenPanelElementView extends GLLinearLayout {
	/**
	 * At most one cell is tracked across all instances. A later press replaces an earlier one.
	 */
	public static XScreenPanelElementView selected;
	
	private int imageSize;
	private XScreenPanelElementImageView imageView;
	private GLTextView titleView;
	private XScreenAddPanelV2ListView.ElementItem item;
	
	public XScreenPanelElementView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (XScreenPanelElementImageView) findViewById(R.id.element_img);
        titleView = (GLTextView) findViewById(R.id.element_title);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the background and `selected` are changed here. The event still goes to the
		// superclass, so click and long-click handling keep working.
		switch((event.getAction() & MotionEvent.ACTION_MASK)) {
		case MotionEvent.ACTION_DOWN:
			highlight();
			selected = this;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			resetBackground();
			selected = null;
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public void resetBackground() {
		imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_tools_objects_setting_empty_bg));
	}
	
	public void highlight() {
		imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_tools_objects_setting_selected_bg));
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
    /**
     * Before inflation finishes, imageView is null and the size is only stored.
     */
    public void setImageSize(int imageSize) {
    	this.imageSize = imageSize;
    	if (imageView != null) {
    		imageView.setSize(imageSize);
    	}
	}
    
    public XScreenAddPanelV2ListView.ElementItem getItem() {
		return item;
	}

	/**
	 * Requires onFinishInflate to have run, because both child views are used. createItemView
	 * inflates the layout before it calls this.
	 */
	public void setItem(XScreenAddPanelV2ListView.ElementItem item) {
		this.item = item;
		setTitle(getResources().getString(item.titleResId));
		imageView.setImageDrawable(getResources().getDrawable(item.iconResId));
	}
}
