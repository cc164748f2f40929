/*
 * Lays out workspace items on a cell grid and can overlay a grid of marker drawables behind its
 * children, with one cell range drawn opaque. Callers turn the overlay on with setGridVisible and
 * choose the range with setHighlightCell, and dispatchDraw reads both on every frame. placeViews
 * takes views whose tags hold their cell position and span, and getScreenId reads the id from a
 * ScreenInfo tag. The click handler only logs, and the long-click handler logs and consumes the
 * event.
 */
package com.melviria.launcherstyleoppof5theme.workspace.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayout;
import com.melviria.launcherstyleoppof5theme.workspace.Toggleable;

import java.util.List;

public class ScreenView extends CellLayout implements GLView.OnClickListener,
		GLView.OnLongClickListener, Toggleable {

	private GLDrawable previewDrawable = null;

	private boolean gridVisible = false;
	/**
	 * drawHighlight reads this as x, y, span x and span y. setHighlightCell replaces it by
	 * reference.
	 */
	private int[] highlightCell = new int[4];

	private boolean dragMode = false;

	public ScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Loads the marker drawable that drawHighlight uses; the one-argument constructor
		// delegates here.
		previewDrawable = GLDrawable.getDrawable(getResources(),
				R.drawable.screen_preview_long_pressing_grid);
	}

	public ScreenView(Context context) {
		this(context, null);
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		// Clips to the padded area first, so markers centred on the outer grid lines are cut at
		// the padding edge. Markers are drawn before super.dispatchDraw, so children paint over
		// them.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(),
				getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());

		if (gridVisible) {
			drawHighlight(canvas, highlightCell);
		}

		super.dispatchDraw(canvas);
	}

	@Override
	public void onClick(GLView wiew) {
		Log.d("ScreenView", "onClick");
	}

	@Override
	public boolean onLongClick(GLView v) {
		Log.d("ScreenView", "onLongClick");
		return true;
	}

	public void setCellSize(int cellW, int cellH) {
		grid.setCellSize(cellW, cellH);
	}

	public void placeViews(List<GLView> views) {
		for (GLView v : views) {
			// Each view's tag must be a ScreenItem. Any other tag makes the cast throw
			// ClassCastException, and a null tag makes the getter calls throw.
			ScreenItem info = (ScreenItem) v.getTag();
			addToCellIfFree(info.getCellX(), info.getCellY(), v, info.getSpanX(), info.getSpanY());
		}
	}

	public int getScreenId() {
		Object tag = getTag();
		if (tag != null && tag instanceof ScreenInfo) {
			return ((ScreenInfo) tag).getId();
		}
		// Returns -1 when the screen's tag is not a ScreenInfo.
		return -1;
	}
	
	// Draws the grid markers, fully opaque inside the highlighted cell range
	public void drawHighlight(GLCanvas canvas, int[] cells) {
		// Allows one more marker than cells in each direction, because markers sit on grid line
		// crossings. A 4 by 5 grid gives 5 by 6.
		int col = grid.getColumnCount() + 1;
		int row = grid.getRowCount() + 1;
		 
		canvas.setAlpha(76);

		canvas.save();
		// Shifts left and up by half the marker size, so each marker is centred on a crossing
		// instead of having its corner there.
		canvas.translate(getPaddingLeft() - previewDrawable.getBounds().width()
				/ 2, getPaddingTop() - previewDrawable.getBounds().height() / 2);

		for (int i = 0; i < col; i++) {
			for (int j = 0; j < row; j++) {
				// The test is inclusive at both ends, so a range covers span+1 crossings. For
				// example, cells {1, 2, 2, 1} lights columns 1 to 3 and rows 2 to 3.
				if (i >= cells[0] && i <= cells[0] + cells[2] && j >= cells[1]
						&& j <= cells[1] + cells[3]) {
					canvas.setAlpha(255);
					previewDrawable.draw(canvas);
					canvas.setAlpha(76);
				} else {
					previewDrawable.draw(canvas);
				}

				canvas.translate(0.0F, grid.getCellHeight());
				if (j >= row - 1) {
					previewDrawable.draw(canvas);
					// After a column's last row, moves one cell right and back up by row cell
					// heights to start the next column.
					canvas.translate(grid.getCellWidth(), -grid.getCellHeight() * row);
				}
			}
		}
		canvas.restore();
		// Leaves the canvas opaque for the children drawn after this.
		canvas.setAlpha(255);
	}

	public void setGridVisible(boolean visible) {
		// Takes effect on the next draw, because no redraw is requested here.
		this.gridVisible = visible;
	}

	public void setHighlightCell(int[] cells) {
		// Stores the array itself, so later changes the caller makes to it show up in the next
		// draw.
		highlightCell = cells;
	}

	public boolean getDragMode() {
		return dragMode;
	}
	
	public void setDragMode(boolean drag) {
		this.dragMode = drag;
	}

	@Override
	public Boolean isGridScreen() {
		return true;
	}

}
