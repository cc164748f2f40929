/*
 * Lays out element cells in a grid of three columns and sends a message when a cell is clicked or
 * long-clicked. setItems inflates one cell per item. onMeasure sizes every cell from the display
 * width and records each cell's x and y in ItemLayoutParams. onLayout places the cells at those
 * positions. Each message carries the item's title resource id in arg1.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;

import java.util.List;

public class XScreenPanelV2ElementsContentView extends GLViewGroup implements GLView.OnClickListener, GLView.OnLongClickListener{
	/**
	 * Cleared by the elements panel during horizontal swipes. While it is false, long clicks do
	 * nothing.
	 */
	public static boolean editable = true;
	private List<XScreenAddPanelV2ListView.ElementItem> items;
	public XScreenPanelV2ElementsContentView(Context context) {
		super(context);
	}

	public XScreenPanelV2ElementsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children without ItemLayoutParams are not placed. Only x is shifted by the left padding.
		int childCount = getChildCount();
		for(int i=0; i<childCount; i++) {
			GLView child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if(params != null && params instanceof ItemLayoutParams) {
				ItemLayoutParams itemParams = (ItemLayoutParams) params;
				child.layout(itemParams.x + getPaddingLeft(), itemParams.y, 
						itemParams.x + getPaddingLeft() + itemParams.width, itemParams.y + itemParams.height);
			}
		}
	}
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		//相关的尺寸自行修改：宽度、列宽、行高、左右padding等
		int width = getContentWidth();
		// The total height counts every child, including GONE ones. Positions use the child's
		// index, so a GONE child leaves its slot empty rather than closing the gap.
		int height = getContentHeight();
		setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
		
		int count = getChildCount();
		for(int i=0; i<count; i++) {
			GLView child = getChildAt(i);
			if(child.getVisibility() == View.GONE) {
				continue;
			}
			
			int columnWidth = getColumnWidth();   //child initial width
			int elementHeight = getItemHeight();//child height--->initial height
			int columnSpace = getHorizontalGap(); // column space
			int rowSpace = getRowGap();//row space
			measureChild(child, columnWidth, elementHeight);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if(params != null && params instanceof ItemLayoutParams) {
				((ItemLayoutParams) params).setPosition(columnWidth, elementHeight, columnSpace, rowSpace, i);
			}else {
				ItemLayoutParams itemParams = new ItemLayoutParams();
				itemParams.setPosition(columnWidth, elementHeight, columnSpace, rowSpace, i);
				child.setLayoutParams(itemParams);
			}
		}
	}
	@Override
	public void measureChild(GLView child, int columnWidth, int elementHeight) {
		// Each cell gets exactly the column width and item height, whatever it asks for.
		child.measure(View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY), 
				View.MeasureSpec.makeMeasureSpec(elementHeight, View.MeasureSpec.EXACTLY));
	}
	
	/**
	 * Example: a display width of 1080 with a 40 px margin gives 1000.
	 */
	public int getContentWidth() {
		int itemsMargin = getResources().getDimensionPixelSize(R.dimen.xscreen_addpanel_v2_margin_left_right);
		return ScreenUtils.getDisplayWidth(getContext()) - itemsMargin*2;
	}
	
	/**
	 * Example: a content width of 1000 gives a gap of 100. With zero padding the column is (1000 -
	 * 200) / 3 = 266. Integer division can leave a few pixels unused, since 3 × 266 + 2 × 100 =
	 * 998.
	 */
	public int getColumnWidth() {
		int columnWidth = (getContentWidth() - 2*getHorizontalGap() -
				getPaddingLeft() - getPaddingRight())/3;
		return columnWidth;
	}
	
	public int getHorizontalGap() {
		return getContentWidth()/10;
	}
	
	public int getRowGap() {
		return getResources().getDimensionPixelSize(R.dimen.xscreen_addpanel_v2_element_item_gap_height);
	}

	public int getContentHeight() {
		int itemHeight = getItemHeight();
		int childCount = getChildCount();
		// The row count rounds up: 7 children give (7 + 2) / 3 = 3 rows and 2 gaps. With no
		// children both terms are 0, because max stops the gap count from going negative.
		int rowCount = (childCount + 2)/3;
		int height = itemHeight*rowCount + Math.max(rowCount - 1, 0)*getRowGap();
		return height;
	}

	private int getItemHeight() {
		return getColumnWidth() + getResources().getDimensionPixelSize(R.dimen.xscreen_addpanel_v2_element_title_height);
	}
	
	/**
	 * Old cells are always removed first. A null list leaves the grid empty.
	 */
	public void setItems(List<XScreenAddPanelV2ListView.ElementItem> items){
		this.removeAllViews();
		this.items = items;
		if(items == null) {
			return;
		}
		int size = items.size();
		for(int i=0; i<size; i++) {
			final GLView child = createItemView(items.get(i));
			addView(child);
		}
	}
	
	private GLView createItemView(XScreenAddPanelV2ListView.ElementItem item) {
		XScreenPanelElementView view = (XScreenPanelElementView) GLLayoutInflater.from(this.getContext()).inflate(
				R.layout.xscreen_add_panel_v2_list_element_view, null);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
		view.setItem(item);
		view.setImageSize(getColumnWidth());
		// This is a placeholder. Its size and position are filled in by onMeasure.
		view.setLayoutParams(new ItemLayoutParams());
		return view;
	}

	@Override
	public void onClick(GLView view) {
		XScreenPanelElementView child = (XScreenPanelElementView) view;
		// Sends a message with no payload first, then one carrying the title resource id.
		MessageDispatcher.getInstance().sendMessage(-1, 7, 37, null);
		XScreenAddPanelV2ListView.ElementItem item = child.getItem();
		final Message msg = new Message();
		msg.arg1 = item.titleResId;
		MessageDispatcher.getInstance().sendMessage(-1, 7, 38, msg);
	}

	@Override
	public boolean onLongClick(GLView view) {
		// The image background is reset because the press highlight would otherwise stay after the
		// long click.
		if(editable) {
			GLView child = (GLView) view;
	    	XScreenAddPanelV2ListView.ElementItem item = ((XScreenPanelElementView)view).getItem();
	    	Message msg = new Message();
    		msg.arg1 = item.titleResId;
	    		MessageDispatcher.getInstance().sendMessage(-1, 7, 39, msg);
	    	MessageDispatcher.getInstance().sendMessage(-1, 7, 37, null);
	    	Drawable nomalBg = getResources().getDrawable(R.drawable.custom_tools_objects_setting_empty_bg);
	    	child.findViewById(R.id.element_img).setBackgroundDrawable(nomalBg);
		}
		// Returns true even when editing is disabled, so the long click is always reported as
		// handled.
		return true;
	}
	public static class ItemLayoutParams extends ViewGroup.MarginLayoutParams{
		public int index;
		public int x;
		public int y;
		
		public ItemLayoutParams() {
			super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		/**
		 * The cell index picks the column (index % 3) and row (index / 3). Example: index 4 with
		 * width 266, gap 100 and height 326 gives x = 1 × 366 = 366 and y = 1 × (326 + rowSpace).
		 */
		public void setPosition(int columnWidth, int elementHeight,
				int columnSpace, int rowSpace, int childIndex) {
			index = childIndex;
			width = columnWidth;
			height = elementHeight;
			x = (childIndex%3)*(width + columnSpace);
			y = (childIndex/3)*(height + rowSpace);
		}
	}
}
