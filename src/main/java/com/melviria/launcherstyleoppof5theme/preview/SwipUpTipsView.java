/*
 * A linear layout that can be dimmed. draw applies tipsAlpha only when the canvas arrives fully
 * opaque, so an alpha lowered by an ancestor wins. It starts fully opaque.
 */
package com.melviria.launcherstyleoppof5theme.preview;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLLinearLayout;

public class SwipUpTipsView extends GLLinearLayout {

	private int tipsAlpha = 0xff;
	
	public SwipUpTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHasPixelOverlayed(false);
	}

	@Override
	public void draw(GLCanvas canvas) {
		if (canvas.getAlpha() == 255) {
			canvas.setAlpha(tipsAlpha);
		}
		super.draw(canvas);
	}

	public void setTipsAlpha(int alpha) {
		this.tipsAlpha = alpha;
	}
}
