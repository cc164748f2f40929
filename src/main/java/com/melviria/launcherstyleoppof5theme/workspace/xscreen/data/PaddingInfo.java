/*
 * Holds four edge values, all 0 until setBounds writes them together.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

public abstract class PaddingInfo {
	public int left = 0;
	public int top = 0;
	public int right = 0;
	public int bottom = 0;

	public void setBounds(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
