/*
 * Frame layout used as a tab that switches to a pressed background on touch-down and back to the
 * normal one on release or cancel, recording the currently pressed tab in a static field shared by
 * every instance.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.view.GLFrameLayout;
import com.melviria.launcherstyleoppof5theme.R;

public class XScreenAddPanelItemTabView extends GLFrameLayout{
	public XScreenAddPanelItemTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static XScreenAddPanelItemTabView pressedTab = null;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// ACTION_MASK strips the pointer index so only the base action is compared; other actions
		// such as moves leave the background unchanged.
		switch(ev.getAction()&MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			pressedTab = this;
			setPressedBackground();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setNormalBackground();
			pressedTab = null;
			break;
		}
		// The event is still passed on after the background change, so children and listeners
		// handle it as usual.
		return super.dispatchTouchEvent(ev);
	}
	
	public void setPressedBackground(){
		setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_tools_adding_element_tab_bg_pressed));
	}
	
	public void setNormalBackground(){
		setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_tools_adding_element_tab_bg_noraml));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
}
