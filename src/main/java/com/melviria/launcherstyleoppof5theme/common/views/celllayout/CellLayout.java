package com.melviria.launcherstyleoppof5theme.common.views.celllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.R;

/**
 * 格子布局基类
 * 提供基础的格子布局相关操作
 */
public class CellLayout extends GLViewGroup{

	protected CellGrid grid;
	
	protected CellLayoutHelper reorder;
	
	public CellLayout(Context context) {
		super(context);
		grid = new CellGrid(this, 4, 5);
		reorder = new CellLayoutHelper(this, grid);
	}
	
	public CellLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		// grid and reorder are created in each constructor, and every layout, measure, add
		// and remove method reads them.
		grid = new CellGrid(this, 4, 5);
		reorder = new CellLayoutHelper(this, grid);
	}
	
	/**
	 * 布局所有子视图，子视图尺寸在{@link #measureChild(GLView)}中已经设置
	 * @param changed
	 * @param l	左边位置
	 * @param t	顶部位置
	 * @param r	右边位置：此值基本无效
	 * @param b	底部位置：此值基本无效
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed at the lp.x and lp.y values set in measureChild, offset by padding.
		// The r and b arguments are not used.
		final int N = this.getChildCount();

		for(int i = 0; i < N; i++){
			final GLView child = this.getChildAt(i);
			//跳过已经移除的图标
			if(child.getVisibility() != View.GONE){

				final CellGrid.LayoutParams lp = (CellGrid.LayoutParams) child.getLayoutParams();
				int childLeft = getPaddingLeft() + lp.x;
				int childTop = getPaddingTop() + lp.y;
				final int childRight = childLeft + lp.width;
				final int childBottom = childTop + lp.height;

				//布局子视图
				child.layout(childLeft, childTop, childRight, childBottom);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//从测量参数中获取尺寸
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		
		//去除内边距尺寸
		int cellWidth = widthSize - (getPaddingLeft() + getPaddingRight());
		int cellHeighth = heightSize - (getPaddingTop() + getPaddingBottom());
		
		// The padded area is divided evenly and truncated. For example, 720 px wide minus 40 px of
		// padding over 4 columns gives 170 px cells. With zero rows or columns, nothing is
		// measured.
		if(grid.getColumnCount() > 0 && grid.getRowCount() > 0){
			//计算每个格子的尺寸以及间距等
			int newCellWidth = cellWidth / grid.getColumnCount();
			int newCellHeight = cellHeighth / grid.getRowCount();

			if(newCellWidth != grid.getCellWidth() || newCellHeight != grid.getCellHeight()){
				grid.setCellWidth(newCellWidth);
				grid.setCellHeight(newCellHeight);
			}
			
			final int count = this.getChildCount();
			
			// This must come before the children are measured, because measureChild reads
			// getMeasuredWidth() and getMeasuredHeight() for full-screen children.
			this.setMeasuredDimension(widthSize, heightSize);
			
			//测量所有子视图
			for(int i = 0; i < count; i++){
				final GLView child = this.getChildAt(i);
				//跳过已经移除的图标
				if(child.getVisibility() != View.GONE){
					this.measureChild(child);
				}
			}
		}
	}
	
	/**
	 * 测量子视图，需要提前设置格子行数和列数（布局参数中）
	 * @param child
	 */
	public void measureChild(GLView child){
		final int cellWidth = grid.getCellWidth();
		final int cellHeight = grid.getCellHeight();
		
		final CellGrid.LayoutParams lp = (CellGrid.LayoutParams) child.getLayoutParams();

		// Full-screen children take the whole measured size starting at 0,0. onLayout still adds
		// the padding to their x and y.
		if(!lp.isFullScreen){//非全屏
			//设置子视图所占用的行数和列数
			lp.setup(cellWidth, cellHeight, grid.getWidthGap(), grid.getHeightGap(), grid.getColumnCount());
		}else{//全屏
			lp.x = 0;
			lp.y = 0;
			lp.width = this.getMeasuredWidth();
			lp.height = this.getMeasuredHeight();
		}
		
		child.measure(View.MeasureSpec.makeMeasureSpec(lp.width,
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
				lp.height, View.MeasureSpec.EXACTLY));
	}
	
	private int[] tempCell = new int[2];
	
	/**
	 * 添加图标视图到指定的格子上
	 * @param cellX	格子列号
	 * @param cellY	格子行号
	 * @param child	待添加的视图
	 * @param spanX	占用多少行
	 * @param spanY	占用多少列
	 * @return
	 */
	public boolean addToCell(int cellX, int cellY, GLView child, 
			int spanX, int spanY){
		// tempCell is a shared scratch array. The cell actually used is the one findNearestCell
		// writes there, not cellX and cellY.
		grid.findNearestCell(cellX, cellY, spanX, spanY, tempCell);

		ViewGroup.LayoutParams lp = child.getLayoutParams();
		CellGrid.LayoutParams el = null;
		
		// Existing CellGrid.LayoutParams are reused, with both the cell and the tmp cell set to
		// the target. Any other params are replaced.
		if(lp != null && lp instanceof CellGrid.LayoutParams){
			el = (CellGrid.LayoutParams) lp;
			el.cellX = el.tmpCellX = tempCell[0];
			el.cellY = el.tmpCellY = tempCell[1];
			el.spanX = spanX;
			el.spanY = spanY;
		}else{
			el = new CellGrid.LayoutParams(tempCell[0], tempCell[1],
				spanX, spanY);
		}
		
		boolean checkVacant = true;
		// On failure a toast is shown and false is returned.
		if(!grid.addViewToCell(child, -1, el, checkVacant)){
			//空格区域无法容纳待添加的视图
			Log.d("CellLayout", "Failed to add to item at (" + el.cellX + "," + el.cellY + ") to CellLayout");
			Toast.makeText(getContext(), getContext().getResources().getString(R.string.workspace_addview_error), Toast.LENGTH_SHORT).show();
			
			
			return false;
		}
		
		return true;
	}
	/**
	 * 判断从偏移位置开始、指定跨度的格子是否都可用
	 * 位于指定区域内的格子视为可用，其他格子必须为空
	 * @param minCellX	区域起始列
	 * @param minCellY	区域起始行
	 * @param maxCellX	区域列数
	 * @param maxCellY	区域行数
	 * @param offsetX	起始列
	 * @param offsetY	起始行
	 * @param spanX	列跨度
	 * @param spanY	行跨度
	 * @return	true为可用 false为不可用
	 */
	public boolean isRegionAvailable(int minCellX, int minCellY, int maxCellX, int maxCellY, int offsetX, int offsetY, int spanX, int spanY) {
        // maxCellX and maxCellY are the region's width and height, not its end coordinates. Cells
        // inside the region count as available even when occupied. Cells outside it must be
        // vacant. A zero span returns true.
        boolean available = false;
        for (int x = 0; x < spanX; x++) {
            for (int y = 0; y < spanY; y++) {
            	int targetX = offsetX + x;
            	int targetY = offsetY + y;
                if (!(targetX >= minCellX && targetX < minCellX + maxCellX
                        && targetY >= minCellY && targetY < minCellY + maxCellY) &&
                        (!grid.isCellVacant(targetX, targetY)) ) {
                    return available;
                }
            }
        }
        available = true;
        return available;
    }
	
	/**
	 * 标记空格位置位已经占用
	 * @param cellX
	 * @param cellY
	 * @param spanX
	 * @param spanY
	 */
	public void markCells(int cellX, int cellY, int spanX, int spanY) {
        grid.markCellsOccupied(cellX, cellY, spanX, spanY);
    }
	
	/**
	 * 标记空格位置为未被占用
	 * @param cellX
	 * @param cellY
	 * @param spanX
	 * @param spanY
	 */
	public void unmarkCells(int cellX, int cellY, int spanX, int spanY) {
        grid.markCellsVacant(cellX, cellY, spanX, spanY);
    }
	
	/**
	 * 将待添加视图添加到指定格子位置，如果该格子位置已经占用，则添加失败
	 * @param cellX
	 * @param cellY
	 * @param child
	 * @param spanX
	 * @param spanY
	 * @return	是否添加成功 true为成功，false为失败
	 */
	public boolean addToCellIfFree(int cellX, int cellY, GLView child, 
			int spanX, int spanY){
		// Only cell (cellX, cellY) is tested here. The other cells of the span are left to
		// addViewToCell. An occupied origin returns false without a toast.
		if(grid.isCellVacant(cellX, cellY)){//空格子单元
			//将地址存储为自定的地址+跨度
			tempCell[0] = cellX;
			tempCell[1] = cellY;

			ViewGroup.LayoutParams lp = child.getLayoutParams();
			CellGrid.LayoutParams el = null;

			if(lp != null && lp instanceof CellGrid.LayoutParams){
				el = (CellGrid.LayoutParams) lp;
				el.cellX = el.tmpCellX = tempCell[0];
				el.cellY = el.tmpCellY = tempCell[1];
				el.spanX = spanX;
				el.spanY = spanY;
			}else{
				el = new CellGrid.LayoutParams(tempCell[0], tempCell[1],
						spanX, spanY);
			}

			boolean checkVacant = true;
			if(!grid.addViewToCell(child, -1, el, checkVacant)){
				//空格区域无法容纳待添加的视图
				Toast.makeText(this.getContext(), getContext().getResources().getString(R.string.workspace_addview_error),Toast.LENGTH_SHORT).show();
				Log.d("CellLayout", "Failed to add to item at (" + el.cellX + "," + el.cellY + ") to CellLayout");
				return false;
			}
		} else {
			return false;
		}
		
		return true;
	}
	/**
	 * 添加{@link GLView}到指定的单元格
	 * @param cellPos
	 * @param child
	 * @param spanX
	 * @param spanY
	 */
	public boolean addToCellWithPosition(int[] cellPos, GLView child, 
			int spanX, int spanY){
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		CellGrid.LayoutParams el = null;

		if(lp != null && lp instanceof CellGrid.LayoutParams){
			el = (CellGrid.LayoutParams) lp;
			el.cellX = el.tmpCellX = cellPos[0];
			el.cellY = el.tmpCellY = cellPos[1];
			el.spanX = spanX;
			el.spanY = spanY;
		}else{
			el = new CellGrid.LayoutParams(cellPos[0], cellPos[1],
					spanX, spanY);
		}

		boolean checkVacant = true;
		// Unlike addToCell and addToCellIfFree, failure here only logs and shows no toast.
		if(!grid.addViewToCell(child, -1, el, checkVacant)){
			//空格区域无法容纳待添加的视图
			Log.d("CellLayout", "Failed to add to item at (" + el.cellX + "," + el.cellY + ") to CellLayout");
			return false;
		}
		
		return true;
	}
	
	/**
	 * 寻找空格子
	 * @return 空格子的位置，没有空格子时返回null
	 */
	public int[] findEmptyCell() {
	    int[] vacantCell = grid.findVacantCell();
	    
	    if(vacantCell != null){
	        //按空格子创建布局参数并计算其位置
	        CellGrid.LayoutParams glLp = new CellGrid.LayoutParams(vacantCell[0], vacantCell[1], 1, 1);
	        this.fillLayoutParams(glLp);
	        return glLp.getLocation();
	    }
	    
	    return null;
    }

	 public void fillLayoutParams(CellGrid.LayoutParams glLp) {
		glLp.setup(grid.getCellWidth(), grid.getCellHeight(), grid.getWidthGap(), grid.getHeightGap(), grid.getColumnCount());
	}
	
	
	/**
	 * Remove all views from both Grid and CellLayout.
	 *
	 * 删除格子布局中的所有格子中的视图
	 *
	 * 另请参阅
	 * Also see {@link #removeAllViewsInLayout()}.
	 */
	@Override
	public void removeAllViews(){
		// Grid occupancy is cleared along with the views so the two stay consistent.
		grid.clearCells();
		super.removeAllViews();
	}
	
	/**
	 * Remove all views from both Grid and CellLayout.
	 *
	 * 删除格子布局中的所有格子中的视图
	 *
	 * 另请参阅
	 * Also see {@link #removeAllViews()}.
	 */
	@Override
	public void removeAllViewsInLayout(){
		grid.clearCells();
		super.removeAllViewsInLayout();
	}
	
	@Override
	public void removeView(GLView view){
		grid.releaseView(view);
		super.removeView(view);
	}
	
	@Override
	public void removeViewAt(int index){
		// The grid releases the view before super removes it, while getChildAt(index) still
		// returns that view.
		grid.releaseView(getChildAt(index));
		super.removeViewAt(index);
	}
	
	@Override
	public void removeViewInLayout(GLView view){
		grid.releaseView(view);
		super.removeViewInLayout(view);
	}
	
	@Override
	public void removeViews(int start, int count){
		// Each view is released while it is still a child. After super.removeViews these indices
		// no longer refer to it.
		for(int i = start; i < start + count; i++){
			grid.releaseView(getChildAt(i));
		}
		
		super.removeViews(start, count);
	}
	
	@Override
	public void removeViewsInLayout(int start, int count){
		for(int i = start; i < start + count; i++){
			grid.releaseView(getChildAt(i));
		}
		
		super.removeViewsInLayout(start, count);
	}

	/* -------------------------------------------------为图标提供拖拽放下目标位置 start -------------------------------------------------- */
	
    /**
     * 图标结束拖动时，获取放下图标所对应的格子位置。
     * @param pixelX，拖动图标中心点在X轴上的位置
     * @param pixelY，拖动图标中心点在Y轴上的位置
     * @param minSpanX，拖动图标所占列数
     * @param minSpanY，拖动图标所占行数
     * @param dragView，拖动图标
     * @param result, 存储返回结果。
     * 
     * @return 放下位置是否已被其他图标占用
     */
	public boolean findDropTarget(final int pixelX, final int pixelY, final int minSpanX, final int minSpanY, final GLView dragView, final int[] result) {
        return reorder.findDropTarget(pixelX, pixelY, minSpanX, minSpanY, dragView, result);
    }
	
	/**
	 * 查找离像素点最近的空闲格子，若找到则返回对应格子座标
	 * @param pixelX
	 * @param pixelY
	 * @param spanX
	 * @param spanY
	 * @param result <br>
	 * 自定义数组存储结果。建议数组长度为2.第一个元素为空格子的x座标;
	 * 第二个元素为空格子的y座标。
	 * 
	 * @return 空闲格子的座标
	 */
	public int[] findVacantCell(int pixelX, int pixelY, int spanX, int spanY, int[] result){
		return grid.findVacantArea(pixelX, pixelY, spanX, spanY, null, false, result);
	}


    /**
     * 拖动在CellLayout上方时，查找用于预演的目标格子位置。
     *
     * @param minSpanX
     * @param minSpanY
     * @param pixelX
     * @param pixelY
     * @param cellX
     * @param cellY
     * @param ignorView 查找时忽略的视图
     * @param result
     * @param direction
     * @param dragOrder
     * @return 拖动目标的格子座标
     * */
    public int[] findReorderPosition(int minSpanX, int minSpanY,
                                     int pixelX, int pixelY,
                                     int cellX, int cellY, GLView ignorView, int[] result,int[] direction,int dragOrder){
        return reorder.findReorderPosition(minSpanX,minSpanY,pixelX,pixelY,cellX,cellY,ignorView, result, direction, dragOrder);
    }


	/**
	 * 释放视图所占用的格子，但不从布局中移除该视图。
	 *
	 * @param view 需要释放格子的视图
	 *
	 * 另请参阅：
	 * Also see {@link #removeAllViews()} and {@link #removeAllViewsInLayout()}.
	 * */
	public void releaseView(GLView view) {
		grid.releaseView(view);
	}

	public void setReorderEnabled(boolean reorderingEnabled) {
		reorder.setReorderEnabled(reorderingEnabled);
	}
	public void cancelReorder() {
		reorder.cancelReorder();
	}

	/* -------------------------------------------------为图标提供拖拽放下目标位置 end -------------------------------------------------- */
	
	/**
	 * 计算一个任意点到目标格子的距离，并将目标格子座标存储到结果中。
	 *
	 * @param x 任意点的X座标
	 * @param y 任意点的Y座标
	 * @param result  目标格子的座标
	 * @return  距离值
	 */
	public float distanceToCell(float x, float y, int[] result){
		return grid.distanceToCell(x, y, result);
	}
	
	public int getCountX() {
		return grid.getCellWidth();
	}
	
	public int getCountY() {
		return grid.getCellHeight();
	}
	
	/**
	 * This rounds up. With a divisor of 170, a height of 341 gives 2 + 1 = 3 cells. A zero divisor
	 * gives 0. The same rule applies to cellsForWidth.
	 */
	public int cellsForHeight(int height) {
		return (getCountY() == 0) ? 0 : height / getCountY()
				+ ((height % getCountY() == 0) ? 0 : 1);
	}
	
	public int cellsForWidth(int width) {
		return (getCountX() == 0) ? 0 : width / getCountX()
				+ ((width % getCountX() == 0) ? 0 : 1);
	}
	
    /**
     * This returns the first child whose span covers the cell, GONE children included, or null if
     * none does.
     */
    public GLView getChildAtCell(int cellX, int cellY) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            GLView child = getChildAt(i);
            CellGrid.LayoutParams lp = (CellGrid.LayoutParams) child.getLayoutParams();

            if ((lp.cellX <= cellX) && (cellX < lp.cellX + lp.spanX) &&
                    (lp.cellY <= cellY) && (cellY < lp.cellY + lp.spanY)) {
                return child;
            }
        }
        return null;
    }
    
}
