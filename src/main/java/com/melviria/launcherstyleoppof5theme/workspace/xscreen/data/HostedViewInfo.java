/*
 * Wraps a GLView created elsewhere as a workspace element, taking position, size, visibility and
 * lock state from an XScreenItem. createView hands the stored view out once and then clears the
 * reference, and attachView(context, v) detaches the current view, stores v and calls the
 * inherited attachView. Persistence hooks such as collectChanges and syncResources do nothing
 * here.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;

import java.util.List;

public class HostedViewInfo extends XElement {
	@Override
	public XElement copy() {
		return null;
	}

	@Override
	public int getType() {
		return -1;
	}

	/**
	 * Pending view for the next createView call; it is null after it has been handed out.
	 */
	private GLView view2 = null;

	@Override
	protected GLView createView(Context context) {
		GLView res = null;
		if (view2 != null) {
			res = view2;
			view2 = null;
		}

		return res;
	}

	public GLView attachView(Context context, GLView v) {
		detachView(context);
		view2 = v;
		return attachView(context);
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void clearListener() {
	}

	@Override
	public void collectChanges(List<XAttribute> infos,
			List<XAttribute> readableInfos, List<XAttribute> originalInfo) {
	}

	@Override
	public String toString() {
		// Falls back from title to the item's title, which is used only when a view with a context
		// exists, and then to the class name.
		if (title != null) {
			return title;
		}

		Context ctx = null;
		if (getView2() != null) {
			ctx = getView2().getContext();
		}
		if (ctx != null) {
			String packName = attrs.getTitle();
			if (packName != null) {
				return packName;
			}
		}

		return this.getClass().getSimpleName();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override
	public void syncResources() {
	}

	public HostedViewInfo(XScreenItem attrs2, GLView view) {
		this.attrs = attrs2;
		this.setBounds(this.attrs.getItemId(), this.attrs.getScreenId(), this.attrs.getGroupId(), this.attrs.getZOrder());
		this.x = attrs2.getCellX();
		// Only the vertical position and height are scaled by usableHeightRatio, with truncation:
		// with a ratio of 0.9, cellY 101 gives 90.
		this.y = (int)(attrs2.getCellY() * DensityUtils.usableHeightRatio);
		this.width = attrs2.getWidth();
		this.height = (int)(attrs2.getHeight() * DensityUtils.usableHeightRatio);
		this.shown = attrs2.isVisible();
		this.locked = attrs2.isLocked();

		this.view2 = view;
	}
}
