/*
 * Holds the start angle, sweep angle and inner radius of an arc shape on top of the inherited
 * shape settings, read from attributes 33, 34 and 32 of an ElementInfo. collectChanges writes
 * those three back under the same ids with defaults 0, 360 and 10. copyTo carries them to another
 * ArcImageItem. createView builds an ArcImageView, applies the values to it through applyToView
 * and wraps it in a GLShapeGraphView.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewWrapper;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ArcImageView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLShapeGraphView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ShapeImageView;

import java.util.List;

public class ArcImageItem extends ShapeColorItem {
	private float startAngle = 0;
	private float sweepAngle = 360;
	private int insideRadius = 10;

	public ArcImageItem() {
		super();
	}

	/**
	 * The screen item's info must be an ElementInfo. If an attribute id repeats, its last value
	 * wins. An angle that Float.parseFloat cannot read throws NumberFormatException out of the
	 * constructor.
	 */
	public ArcImageItem(XScreenItem screenItem) {
		super(screenItem);
		List<XAttribute> attrs = ((ElementInfo)screenItem.getItemInfo()).getElements();
		for (int i = 0; i < attrs.size(); i++) {
			XAttribute xAttr = attrs.get(i);
			switch (xAttr.getAttrId()) {
				case 33:
					startAngle = Float.parseFloat(nullIfNullWord(xAttr.getValue()));
					break;
				case 34:
					sweepAngle = Float.parseFloat(nullIfNullWord(xAttr.getValue()));
					break;
				case 32:
					insideRadius = parseInt(xAttr.getValue());
					break;
				default:
					break;
			}
		}
		
	}

	@Override
	protected void copyTo(XElement target) {
		super.copyTo(target);

		// The target must be an ArcImageItem, or this cast throws ClassCastException.
		ArcImageItem info = (ArcImageItem) target;
		info.insideRadius = insideRadius;
		info.startAngle = startAngle;
		info.sweepAngle = sweepAngle;
	}

	@Override
	public void collectChanges(List<XAttribute> normalAttrs,
			List<XAttribute> removeAttrs,
			List<XAttribute> idleAttrs) {
		super.collectChanges(normalAttrs, removeAttrs, idleAttrs);
		// Float concatenation prints 0 as "0.0" and 360 as "360.0", so each default is spelled out
		// to match its default string. A non-default angle such as 90 goes out as "90.0".
		addStringChange(startAngle == 0 ? "0" : startAngle + "", "0", 33, normalAttrs, removeAttrs, idleAttrs);
		addStringChange(sweepAngle == 360 ? "360" : sweepAngle + "", "360", 34, normalAttrs, removeAttrs, idleAttrs);
		addIntChange(insideRadius, 10, 32, normalAttrs, removeAttrs, idleAttrs);
	}

	@Override
	public GLView createView(Context context) {
		GLViewWrapper wrap = new GLShapeGraphView(context);
		ArcImageView arc = new ArcImageView(context);
		this.applyToView(context, arc);
		wrap.setView(arc, null);
		return wrap;
	}

	@Override
	protected void applyToView(Context context, ShapeImageView child) {
		super.applyToView(context, child);
		((ArcImageView) child).setAngles(startAngle, sweepAngle);
		((ArcImageView) child).setInsideRadius(insideRadius);
	}

}
