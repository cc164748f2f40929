/*
 * Adds a rounded-corner radius to ShapeColorItem's shape data. The radius is read from attribute
 * 13 and saved back under the same id, and it is drawn by a SquareImageView inside a
 * GLShapeImageView. For type 4, a new shape takes its radius from StyleCache and applyEdgeRadius
 * writes every edited radius back there, so new shapes start with the last radius set. Radius
 * edits follow the begin/change/end sequence with OperationHistory.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewWrapper;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.manager.StyleCache;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLShapeImageView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ShapeImageView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.SquareImageView;

import java.util.List;

/**
 * 形状id，以及背景色数据结构
 */
public class ImageShapeData extends ShapeColorItem {
	/**
	 * 矩形外圈边框的角度
	 */
	public int edgeRadius = 0;
	
	public ImageShapeData() {
		// Default size is 150 by 90 dp, converted to pixels.
		this.width = DensityUtils.dpToPx(150.0f);
		this.height = DensityUtils.dpToPx(90.0f);
		// getType dispatches to the subclass even during construction, so only a type-4 object
		// reaches the cached branch.
		switch (getType()) {
		case 4:
			// 使用缓存的圆角值
			if (StyleCache.getInstance().getValue(13) != -1) {
				edgeRadius = StyleCache.getInstance().getValue(13);
			} else {
				edgeRadius = 0;
			}
			break;
		default:
			edgeRadius = 0;
			break;
		}
	}
	
	public ImageShapeData(XScreenItem xeiu) {
		super(xeiu);
		
		List<XAttribute> elems = ((ElementInfo)xeiu.getItemInfo()).getElements();
		for (int i=0; i<elems.size(); i++) {
			XAttribute xattr = elems.get(i);
			if (xattr.getAttrId() == 13) {
				try {
					this.edgeRadius = parseInt(xattr.getValue());
				} catch (Exception ex) {
					// A value that fails to parse becomes 0, and "0" is written back into the
					// attribute, so later reads of that attribute get a valid number.
					this.edgeRadius = 0;
					xattr.setValue(this.edgeRadius+"");
					ex.printStackTrace();
				}
			}
		}
	}
	
    @Override
    protected boolean defaultFlag(int id) {
        // Every id falls to default and returns false.
        switch (id) {
            
            default:
                return false;
        }
    }

	@Override
	protected void copyTo(XElement xe) {
		super.copyTo(xe);
		ImageShapeData isd = (ImageShapeData)xe;
		isd.edgeRadius = edgeRadius;
	}
	
	@Override
	public int getType() {
		return 4;
	}
	
	@Override
	public void collectChanges(List<XAttribute> adds, List<XAttribute> dels, List<XAttribute> updates) {
		super.collectChanges(adds, dels, updates);
		// Uses the same id 13 as the constructor, with 0 as the default.
		addIntChange(edgeRadius, 0, 13, adds, dels, updates);
	}
	
	@Override
	public GLView createView(Context context) {
		GLViewWrapper iv = new GLShapeImageView(context);
		SquareImageView imageView = new SquareImageView(context);
		applyToView(context, imageView);
		iv.setView(imageView, null);
		return iv;
	}
	
	@Override
	protected void applyToView(Context context, ShapeImageView view) {
		super.applyToView(context, view);
		SquareImageView siv = (SquareImageView)view;
		siv.setEdgeRadio(edgeRadius);
	}
	
    ////////////////////////////////////////////////////////////////////////////
	// 背景圆角
	private int savedEdgeRadius;
	public void beginEdgeRadiusEdit() {
		savedEdgeRadius = edgeRadius;
		OperationHistory.getInstance().beginRecording();
	}
	
	public void endEdgeRadiusEdit() {
		changeEdgeRadius(edgeRadius);
		OperationHistory.getInstance().endRecording();
	}

	public void changeEdgeRadius(int value) {
		if (OperationHistory.getInstance().isReplaying()) {
			applyEdgeRadius(value);
			notifyParent();
		} else {
			Class<?>[] pts = {Integer.TYPE};
			Integer[] oldArg = {savedEdgeRadius};
			Integer[] newArg = {edgeRadius};
			OperationHistory.getInstance().addOperate(this, pts, oldArg, newArg);
		}
	}
	
	/** 具体的圆角设置 */
	public void applyEdgeRadius(int value) {
		switch (getType()) {
		case 4:
			// Only type 4 updates the cache, so battery shapes (type 5) never change the radius
			// that new image shapes start with.
			StyleCache.getInstance().setValue(13, value,false);
			break;
		}
		
		edgeRadius = value;
		GLViewWrapper siv = (GLViewWrapper)getView2();
		// The field and cache are updated even when no view exists yet; createView then applies
		// the radius through applyToView.
		if (siv != null) {
			SquareImageView imageView = (SquareImageView)siv.getView();
			imageView.setEdgeRadio(edgeRadius);
		}
	}
}
