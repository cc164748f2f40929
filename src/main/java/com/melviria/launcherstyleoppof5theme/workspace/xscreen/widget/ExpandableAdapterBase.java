/*
 * Adds two empty hooks to the GL expandable list adapter, which subclasses may override to react
 * when a group or child changes.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import com.go.gl.widget.GLBaseExpandableListAdapter;

public abstract class ExpandableAdapterBase extends GLBaseExpandableListAdapter {

	public void onGroupChanged(int groupPosition, int groupCount)
	{
		
	}
	
	public void onChildChanged(int groupPosition,int childPosition, int childCount, int groupCount)
	{
		
	}
}
