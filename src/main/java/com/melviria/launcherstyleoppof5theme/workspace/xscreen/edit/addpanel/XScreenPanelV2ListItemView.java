/*
 * A collapsible group made of a header tab and a grid of elements. bindGroup fills the tab's title
 * and the grid's items. The group whose title is the normal-group string gets no tab, so its
 * elements are always shown. A click on the tab toggles the grid between GONE and VISIBLE and
 * swaps the tab's open/close image to match.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;

public class XScreenPanelV2ListItemView extends GLLinearLayout implements GLView.OnClickListener{
	private XScreenAddPanelItemTabView tabView;
	private XScreenPanelV2ElementsContentView contentView;
	public XScreenPanelV2ListItemView(Context context) {
		super(context);
	}

	public XScreenPanelV2ListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	tabView = (XScreenAddPanelItemTabView) findViewById(R.id.group_tab);
    	tabView.setOnClickListener(this);
    	contentView = (XScreenPanelV2ElementsContentView) findViewById(R.id.grpup_content);
    }
	
	/**
	 * Must come after onFinishInflate, since tabView and contentView are used here. The tab is
	 * hidden only once and is never made visible again here, so a reused view keeps it hidden.
	 */
	public void bindGroup(XScreenAddPanelV2ListView.GroupItem goup) {
		GLTextView textView = (GLTextView) tabView.findViewById(R.id.group_tab_text);
		textView.setText(getResources().getString(goup.titleResId));
		if(R.string.xscreen_group_normal == goup.titleResId) {//元素
			tabView.setVisibility(View.GONE);
		}
		contentView.setItems(goup.elements);
	}

	@Override
	public void onClick(GLView view) {
		// GONE rather than INVISIBLE, so a collapsed group takes no space in the list.
		if(contentView.isVisible()) {
			contentView.setVisibility(View.GONE);
			findViewById(R.id.group_tab_img).setBackgroundDrawable(getResources().
					getDrawable(R.drawable.custom_tools_adding_element_tab_close));
		}else {
			contentView.setVisibility(View.VISIBLE);
			findViewById(R.id.group_tab_img).setBackgroundDrawable(getResources().
					getDrawable(R.drawable.custom_tools_adding_element_tab_open));
		}
	}

}
