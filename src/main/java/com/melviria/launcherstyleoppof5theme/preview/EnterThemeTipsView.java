/*
 * Linear layout that draws its contents at its own alpha value instead of the canvas's.
 */
package com.melviria.launcherstyleoppof5theme.preview;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLLinearLayout;

public class EnterThemeTipsView extends GLLinearLayout {
	private int tipsAlpha = 255;

	public EnterThemeTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void draw(GLCanvas canvas) {
		// The own alpha applies only when the canvas is fully opaque, so a fade already applied by
		// a parent is kept.
		if(canvas.getAlpha() == 255){
			canvas.setAlpha(tipsAlpha);
		}
		super.draw(canvas);
	}

}
