/*
 * Draws a full ring through a CirqueImageView wrapped in a GLShapeGraphView, with fixed start and
 * sweep angles, inside radius and background paint colour. Both constructors overwrite color after
 * the ArcImageItem setup. copyTo carries these fields to another instance. setArcRange changes the
 * drawn angles directly on the view without storing them, and it expects getView2 to hold a
 * CirqueImageView, so it needs an attached view.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewWrapper;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.CirqueImageView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLShapeGraphView;

public class CirqueImageItem extends ArcImageItem {
	private float startAngle = 0;
	/**
	 * With a start of 0 and a sweep of 360, the ring is complete until setArcRange changes it.
	 */
	private float sweepAngle = 360;
	private int insideRadius = 10;
	private int backgroundPaintColor = 0xffffffff;

	public CirqueImageItem() {
		color = 0xff33ccff;
	}

	public CirqueImageItem(XScreenItem xsi) {
		super(xsi);
		color = 0xff33ccff;
	}

	@Override
	protected void copyTo(XElement elem) {
		super.copyTo(elem);
		
		// The caller must pass a CirqueImageItem or the cast throws.
		final CirqueImageItem ai = (CirqueImageItem) elem;
		ai.insideRadius = insideRadius;
		ai.backgroundPaintColor = backgroundPaintColor;
		ai.color = color;
		ai.startAngle = startAngle;
		ai.sweepAngle = sweepAngle;
	}

	@Override
	public GLView createView(Context context) {
		GLShapeGraphView arcItem = new GLShapeGraphView(context);
		CirqueImageView civ = new CirqueImageView(context);

		civ.setBackgroundPaintColor(backgroundPaintColor);
		civ.setFillColor(color);
		civ.setAngles(startAngle, sweepAngle);
		civ.setInsideRadius(insideRadius);
		
		arcItem.setView(civ, null);
		return arcItem;
	}

	public void setArcRange(int start, int end) {
		GLViewWrapper gvw = (GLViewWrapper) (getView2());
		CirqueImageView civ = (CirqueImageView) (gvw.getView());
		civ.setAngles(start, end);
	}
}
