/*
 * Shows the battery level as text of at least two digits. On attach, it makes the text
 * single-line, shows the current level at once and registers for updates; detach unregisters. Each
 * update may shift the element's x or width, which is then written back into attrs. collectChanges
 * drops attributes with id 0 from the removal list.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;
import android.view.Gravity;

import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.common.manager.BatteryMonitor;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;

import java.util.ArrayList;
import java.util.List;

public class TextItem extends XElementText implements BatteryMonitor.BatteryListener {

	public TextItem() {
		// restoring and layoutLocked are set in both constructors, so each way of building the
		// item starts with the same state.
		restoring = true;
		layoutLocked = true;
		setGravity(Gravity.CENTER);
	}

	public TextItem(XScreenItem xsi) {
		super(xsi);
		restoring = true;
		layoutLocked = true;
		setGravity(Gravity.CENTER);
	}

	@Override
	protected void onViewAttached(Context context) {
		super.onViewAttached(context);
		GLTextView textview = (GLTextView) getView2();
		if (textview != null) {
			textview.getTextView().setSingleLine();
		}
		int power = BatteryMonitor.getInstance().getBatteryLevel();
		// The current level is passed as both status and level, so the text is filled before the
		// first real battery callback arrives.
		onBatteryChanged(power, power, 0);
		BatteryMonitor.getInstance().addListener(this);
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	public void onBatteryChanged(int status, int level, int plugged) {
		if (attrs == null) {
			setContent(formatTwoDigits(level));
		} else {
			// Records whether x or width already disagreed with attrs before the text changed; if
			// so, nothing is written back.
			boolean isNotify = false;
			if (x != attrs.getCellX()) {
				isNotify = true;
			}
			if (width != attrs.getWidth()) {
				isNotify = true;
			}
			setContent(formatTwoDigits(level));
			if (!isNotify) {

				// Checked again after setContent: a mismatch that appears only now came from the
				// new text and is synced into attrs, keeping the cell y as it was.
				if (x != attrs.getCellX()) {
					isNotify = true;
				}
				if (width != attrs.getWidth()) {
					isNotify = true;
				}

				// 剩下的是同步到attrs中
				if (isNotify) {
					attrs.setCellPosition(x, attrs.getCellY());
					attrs.setWidth(width);
				}
			}
		}
	}

	@Override
	public void collectChanges(List<XAttribute> news, List<XAttribute> changes, List<XAttribute> reduce) {
		super.collectChanges(news, changes, reduce);
		removeZeroItems(news,changes,reduce);
	}

	private void removeZeroItems(List<XAttribute> news, List<XAttribute> changes, List<XAttribute> reduce) {
		int size = reduce.size();
		ArrayList<XAttribute> removeList = new ArrayList<XAttribute>();
		for (int i = 0; i < size; i++) {
			XAttribute ai = reduce.get(i);
			// Collected first and removed afterwards, so the list is not changed while it is being
			// indexed.
			if (ai.getAttrId() == 0) {
				removeList.add(ai);
			}
		}
		reduce.removeAll(removeList);
	}

	private String formatTwoDigits(int level) {
		String str = "";
		// Single digits get a leading zero, so 5 becomes "05", while 42 and 100 stay as they are.
		if (level > 9)
			str = level + "";
		else
			str = "0" + level;
		return str;
	}

	@Override
	public void detachView(Context context) {
		BatteryMonitor.getInstance().removeListener(this);		
		super.detachView(context);
	}
}
