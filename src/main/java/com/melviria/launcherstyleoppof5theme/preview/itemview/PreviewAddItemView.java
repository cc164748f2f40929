/*
 * A preview tile that fills itself with translucent white, centres an add button and draws a
 * two-pixel white outline on top. Clicking the button asks the parent PreviewScreenLayout to add a
 * screen and then animate its items into their new order. The alpha given through setAlpha is
 * applied to the canvas at the start of each draw pass, so it affects the children and the outline
 * alike.
 */
package com.melviria.launcherstyleoppof5theme.preview.itemview;

import android.content.Context;
import android.util.AttributeSet;

import javax.microedition.khronos.opengles.GL10;

import com.go.gl.graphics.ColorShape;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLImageButton;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.preview.PreviewScreenLayout;

/**
 * 预览中的添加项，点击添加按钮新增屏幕
 */
public class PreviewAddItemView extends GLViewGroup implements GLView.OnClickListener {

	private int alpha = 255;
	private ColorShape borderShape;
	/**
	 * Scratch buffer reused by every drawQuad call; only the first eight slots, four x,y pairs,
	 * are ever filled.
	 */
	private final float vertices[];
	private GLImageButton addButton;
	
	public PreviewAddItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderShape = new ColorShape(0xAAFFFFFF);
		vertices = new float[16];
		
		addButton = new GLImageButton(context);
		addButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.preview_screen_add_selector));
		addButton.setOnClickListener(this);
		addView(addButton);
		setBackgroundColor(0x88FFFFFF);
	}
	
	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		canvas.setAlpha(alpha);
		super.dispatchDraw(canvas);
		drawBorder(canvas);
	}
	
	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
	
	private void drawBorder(GLCanvas canvas) {
		drawQuad(0, 0, getWidth(), getHeight(), canvas);
		// A second rectangle one pixel inside the first thickens the outline to two pixels.
		drawQuad(1, 1, getWidth() - 1, getHeight() - 1, canvas);
	}
	
	private void drawQuad(float left, float top, float right, float bottom, GLCanvas canvas) {
		// The y values are negated, so the shape receives y growing upward while this view's top
		// and bottom grow downward.
		vertices[0] = left; vertices[1] = -top;
		vertices[2] = left; vertices[3] = -bottom;
		vertices[4] = right; vertices[5] = -bottom;
		vertices[6] = right; vertices[7] = -top;
		borderShape.draw(canvas, GL10.GL_LINE_LOOP, vertices, 0, 4, false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r-l;
		int h = b-t;
		// The button is a square half the tile's width, centred both ways; e.g. a 200x300 tile
		// gives a 100px button at (50,100).
		int size = w * 1 / 2;
		int left = (w - size) / 2;
		int top = (h - size) / 2;
		addButton.layout(left, top, left + size, top + size);
	}
	
	@Override
	public void onClick(GLView v) {
		if (v == addButton) {
			// Assumes the parent is a PreviewScreenLayout; any other parent fails the cast.
			PreviewScreenLayout layout = (PreviewScreenLayout) getGLParent();
			layout.addScreen();
			layout.animateReorder();
		}
	}
}
