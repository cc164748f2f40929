/*
 * Describes a regular-polygon shape element: a shape color item plus an edge count and an edge
 * radius, drawn by a PolygonImageView inside a GLShapeImageView wrapper. A new shape takes its
 * edges and radius from StyleCache keys 16 and 17. A shape loaded from an XScreenItem reads
 * attribute ids 16 and 17, and collectChanges saves them against the defaults 6 and 0. An edge
 * edit is bracketed by saveEdges, which stores the count and begins recording, and commitCurrent,
 * which records the stored count against the current one and ends recording.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewWrapper;
import com.melviria.launcherstyleoppof5theme.common.manager.StyleCache;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLShapeImageView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.PolygonImageView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ShapeImageView;

import java.util.List;

public class PolygonShapeInfo extends ShapeColorItem {
	public int edges;
	/**
	 * Edge count stored by saveEdges and used as the old value when the edit is committed.
	 */
	private int savedEdges;
	public int edgeRadius;

	public PolygonShapeInfo() {
		// Width is 2/1.732 of the 65dp height, the corner-to-corner width of a hexagon whose flat
		// sides are that height apart; at 2 px per dp, a height of 130 gives 260/1.732, truncated
		// to 150.
		this.width = (int)(2 * DensityUtils.dpToPx(65.0F)/1.732f);
		this.height = DensityUtils.dpToPx(65.0F);

		// getType returns 3 in this class, so the StyleCache branch runs unless a subclass
		// overrides getType; a cached -1 falls back to 6 edges and a radius of 0.
		switch (getType()) {
		case 3:
			if(StyleCache.getInstance().getValue(16) != -1){
				edges = StyleCache.getInstance().getValue(16);
			}else{
				edges = 6;
			}
			if(StyleCache.getInstance().getValue(17) != -1){
				edgeRadius = StyleCache.getInstance().getValue(17);
			}else{
				edgeRadius = 0;
			}
			break;
		default:
			edges = 6;
			edgeRadius = 0;
		}
	}

	public PolygonShapeInfo(XScreenItem attrs) {
		super(attrs);

		// Loaded shapes do not read StyleCache: the defaults 6 and 0 apply unless attribute 16 or
		// 17 is present.
		edges = 6;
		edgeRadius = 0;
		ElementInfo info = (ElementInfo) attrs.getItemInfo();
		List<XAttribute> attrss = info.getElements();
		for (int k = 0; k < attrss.size(); k++) {
			XAttribute attr = attrss.get(k);
			if (attr.getAttrId() == 16) {
				edges = parseInt(attr.getValue());
			}else if (attr.getAttrId() == 17) {
				edgeRadius = parseInt(attr.getValue());
			}
		}
	}

	@Override
	protected void copyTo(XElement elem) {
		super.copyTo(elem);
		PolygonShapeInfo item = (PolygonShapeInfo) elem;
		item.edges = this.edges;
		item.edgeRadius = this.edgeRadius;
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public void collectChanges(List<XAttribute> infos,
			List<XAttribute> readableInfos, List<XAttribute> originalInfo) {
		super.collectChanges(infos, readableInfos, originalInfo);
		addIntChange(edges, 6, 16, infos, readableInfos,
				originalInfo);
		addIntChange(edgeRadius, 0, 17, infos, readableInfos,
				originalInfo);
	}

	@Override
	public GLView createView(Context context) {
		// The polygon image is set up before it goes into the wrapper; setEdges2 later reaches it
		// again through wrapper.getView().
		GLViewWrapper view = new GLShapeImageView(context);
		PolygonImageView img = new PolygonImageView(context);
		applyToView(context, img);
		view.setView(img, null);
		return view;
	}

	@Override
	protected void applyToView(Context context, ShapeImageView img) {
		// img must be a PolygonImageView, because the casts that follow require it.
		super.applyToView(context, img);
		((PolygonImageView) img).setEdges(edges);
		((PolygonImageView) img).setEdgeRadio(edgeRadius);
	}

	/**
	 * Must run before commitCurrent so that savedEdges holds the count from before the edit.
	 */
	public void saveEdges() {
		savedEdges = edges;
		OperationHistory.getInstance().beginRecording();
	}

	public void commitCurrent() {
		commitEdges(edges);
		OperationHistory.getInstance().endRecording();
	}

	/**
	 * During replay the given count is applied and the parent is notified. Otherwise the argument
	 * is not used: the operation records savedEdges as the old value and the current field as the
	 * new one, so a stored 6 and a current 5 give old {6} and new {5}.
	 */
	public void commitEdges(int edges) {
		if (OperationHistory.getInstance().isReplaying()) {
			setEdges2(edges);
			notifyParent();
		} else {
			Class[] paramTypes = new Class[] { int.class };
			Integer[] originalParams = new Integer[] { savedEdges };
			Integer[] newParams = new Integer[] { this.edges };
			
			OperationHistory.getInstance().addOperate(this, paramTypes,
					originalParams, newParams);
		}
	}

	/**
	 * Does nothing when the count is unchanged. Otherwise it stores the count in StyleCache key
	 * 16, so the next shape made with the no-argument constructor starts with it, then updates the
	 * field and, if a view exists, the polygon image.
	 */
	public void setEdges2(int edges) {
		if (this.edges != edges) {
			switch (getType()) {
			case 3:
				StyleCache.getInstance().setValue(16, edges, false);
				break;
			}
			this.edges = edges;
			GLViewWrapper wrapper = (GLViewWrapper) getView2();
			if (wrapper != null) {
				((PolygonImageView) wrapper.getView()).setEdges(edges);
			}
		}
	}

}
