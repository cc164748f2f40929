/*
 * Renders the current time as text on a workspace element: the style number picks hour:minute,
 * hour, minute, AM/PM or a colon, and the format picks 12- or 24-hour hours. The item constructor
 * loads the format and padding from the stored attributes. Attaching the view draws the text once
 * and subscribes to time ticks, and detaching unsubscribes. Each tick or format change runs
 * formatTime, which builds the string with formatHourOrMinute. Padding edits go through
 * OperationHistory in order: applyShadow, then endEdit, with replay rebuilding the text in
 * padText.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;

import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.common.manager.TimeChangeNotifier;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClockItem2 extends XElementText implements TimeChangeNotifier.TimeListener {
	/**
	 * Selects what formatTime renders: 8 hour:minute, 9 hour, 10 minute, 11 AM/PM, 12 colon. Any
	 * other value leaves the content untouched. Also returned by getType.
	 */
	public int style;
	/**
	 * Text placed on both sides of the colon in style 8. It is stored under attribute id 36, and
	 * its length is what padding edits record.
	 */
	public String padding2 = "";
	/**
	 * 0 and 1 give 12-hour hours, and 1 also appends AM or PM. 2 and any other value give 24-hour
	 * hours. Stored under attribute id 35 with 0 as the default.
	 */
	public int format = 0;

	public ClockItem2(int style) {
		this.restoring = true;
		this.layoutLocked = true;
		this.style = style;
	}

	public ClockItem2(int style, XScreenItem item) {
		super(item);
		this.restoring = true;
		this.layoutLocked = true;
		this.style = style;

		ElementInfo model = (ElementInfo) item.getItemInfo();
		List<XAttribute> attrs = model.getElements();

		// Ids other than 35 and 36 are ignored, and a repeated id keeps its last value. Missing
		// ids keep the field defaults.
		for (int i = 0; i < attrs.size(); ++i) {
			XAttribute attr = attrs.get(i);
			switch (attr.getAttrId()) {
			case 35: // format
				this.format = parseInt(attr.getValue());
				break;
			case 36: // padding
				this.padding2 = nullIfNullWord(attr.getValue());
				break;
			}
		}
	}

	@Override
	protected void copyTo(XElement element) {
		super.copyTo(element);

		ClockItem2 o = (ClockItem2) element;
		o.style = this.style;
		o.padding2 = this.padding2;
		o.format = this.format;
	}

	@Override
	public void collectChanges(List<XAttribute> originals,
			List<XAttribute> additions, List<XAttribute> deletions) {
		super.collectChanges(originals, additions, deletions);
		// Only the deletions list is filtered here, dropping entries with attribute id 0, before
		// the format and padding changes are added.
		removeEmptyItems(originals, additions, deletions);

		// 样式
		addIntChange(this.format, 0, 35,
				originals, additions, deletions);

		// 填充文本
		addStringChange(this.padding2,
				"", 36, originals,
				additions, deletions);

	}

	@Override
	public int getType() {
		return this.style;
	}

	/**
	 * Padding length captured by applyShadow when an edit starts; setLength records it as the
	 * value to return to.
	 */
	private int savedLength;

	/**
	 * 更新
	 * 
	 * @param time
	 */
	private void formatTime(long time) {
		StringBuffer buffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(time);
		// Example: at 15:07 with format 1 and empty padding, style 8 gives 03:07PM; with format 2
		// it gives 15:07.
		switch (this.style) {
		case 8: // hour:minute

			buffer.append(formatHourOrMinute(
					calendar.get(Calendar.HOUR_OF_DAY), false));
			buffer.append(this.padding2);

			buffer.append(":");

			buffer.append(this.padding2);

			buffer.append(formatHourOrMinute(calendar.get(Calendar.MINUTE),
					true));
			String amPmText = (this.format == 1) ? (calendar
					.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM" : "";
			buffer.append(amPmText);
			setContent(buffer.toString());
			break;
		case 9: // hour

			buffer.append(formatHourOrMinute(
					calendar.get(Calendar.HOUR_OF_DAY), false));

			setContent(buffer.toString());
			break;
		case 10: // minute

			buffer.append(formatHourOrMinute(calendar.get(Calendar.MINUTE),
					true));
			amPmText = (this.format == 1) ? (calendar.get(Calendar.AM_PM) == Calendar.AM) ? "AM"
					: "PM"
					: "";
			buffer.append(amPmText);
			setContent(buffer.toString());
			break;
		case 11: // AM/PM

			buffer.append((calendar.get(Calendar.AM_PM) == Calendar.AM) ? "AM"
					: "PM");

			setContent(buffer.toString());
			break;
		case 12: // colon

			buffer.append(":");

			setContent(buffer.toString());
			break;
		}
	}

	@Override
	protected void onViewAttached(Context context) {
		super.onViewAttached(context);
		GLTextView view = (GLTextView) getView2();
		if (view != null) {
			view.getTextView().setSingleLine();
		}
		// Draws the time at once so the text is filled before the first tick, then subscribes for
		// later ticks.
		onTimeChanged();
		// 监听系统时间
		TimeChangeNotifier.getInstance().addListener(this);
	}

	@Override
	public void detachView(Context context) {
		// Unsubscribes before the base detach, so no tick reformats an element whose view is being
		// detached.
		TimeChangeNotifier.getInstance().removeListener(this);

		super.detachView(context);
	}

	public void applyShadow() {
		// Must run before endEdit. The length saved here becomes the earlier value in the recorded
		// operation, and the recording opened here is closed in endEdit.
		this.savedLength = this.padding2.length();

		OperationHistory.getInstance().beginRecording();
	}

	public void endEdit() {
		int paddingLength = this.padding2.length();
		setLength(paddingLength);

		OperationHistory.getInstance().endRecording();
	}

	public void setLength(int length) {
		OperationHistory op = OperationHistory.getInstance();

		// During replay, the given length is applied directly. Otherwise the saved and current
		// padding lengths are recorded, and the length argument is not used.
		if (OperationHistory.getInstance().isReplaying()) {
			padText(length);
			notifyParent();
		} else {
			Class[] fs = new Class[] { Integer.TYPE };
			Integer[] os = new Integer[] { Integer.valueOf(this.savedLength) };
			Integer[] ns = new Integer[] { Integer.valueOf(this.padding2
					.length()) };
			op.addOperate(this, fs, os, ns);
		}
	}

	public void padText(int length) {
		// Only style 8 takes padding; other styles return without touching padding2 or the
		// content.
		if ((this.style == 8)) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < length; ++i) {
				buffer.append(" ");
			}
			this.padding2 = buffer.toString();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			buffer.delete(0, buffer.length());

			buffer.append(formatHourOrMinute(
					calendar.get(Calendar.HOUR_OF_DAY), false));
			buffer.append(this.padding2);

			buffer.append(":");

			buffer.append(this.padding2);

			buffer.append(formatHourOrMinute(calendar.get(Calendar.MINUTE),
					true));

			// This path also puts the padding between the minutes and the AM/PM text, so with one
			// space of padding and format 1 the text reads 03 : 07 PM.
			buffer.append(this.padding2);
			String amPmText = (this.format == 1) ? (calendar
					.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM" : "";
			buffer.append(amPmText);
			setContent(buffer.toString());
		}
	}

	private String formatHourOrMinute(int value, boolean minute) {
		String text = null;
		if (minute) {
			text = (value > 9) ? value + "" : 0 + "" + value;
		} else {
			switch (this.format) {
			case 0:
			case 1:
				// 12-hour mapping: 12 stays 12, 13 becomes 01, and 0 becomes 00 because 0 % 12 is
				// 0.
				if (value == 12) {
					text = "12";
				} else {
					int temp = value % 12;
					text = (temp > 9) ? temp + "" : 0 + "" + temp;
				}
				break;
			case 2:
				text = (value > 9) ? value + "" : 0 + "" + value;
				break;
			default:
				text = (value > 9) ? value + "" : 0 + "" + value;
				break;
			}
		}

		return text;
	}

	public void setFormat(int format) {
		if (format != this.format) {
			OperationHistory operationHistory = OperationHistory.getInstance();

			Class[] fs = new Class[] { Integer.TYPE };
			Integer[] os = new Integer[] { Integer.valueOf(this.format) };
			Integer[] ns = new Integer[] { Integer.valueOf(format) };
			// Only a call whose beginRecording returned true adds the operation and ends the
			// recording. A call made inside an already open recording just changes the value.
			boolean first = operationHistory.beginRecording();
			if (first) {
				operationHistory.addOperate(this, fs, os, ns);
			}
			this.format = format;
			formatTime(System.currentTimeMillis());
			if (first) {
				operationHistory.endRecording();
			}
			if (operationHistory.isReplaying())
				notifyParent();
		}
	}

	@Override
	public void onTimeChanged() {
		// Without attributes, only the text is refreshed.
		if (null == this.attrs) {
			formatTime(System.currentTimeMillis());
		} else {
			boolean changed = false;
			if (this.x != this.attrs.getCellX()) {
				changed = true;
			}

			if (this.width != this.attrs.getWidth()) {
				changed = true;
			}

			formatTime(System.currentTimeMillis());

			// The cell x and width are written back only when they matched before formatting and
			// differ afterwards; a mismatch that already existed is left alone.
			if (!changed) {
				changed = (this.x != this.attrs.getCellX()) ? true : changed;

				changed = (this.width != this.attrs.getWidth()) ? true : changed;

				if (changed) {
					this.attrs.setCellPosition(this.x, this.attrs.getCellY());
					this.attrs.setWidth(this.width);
				}
			}
		}
	}

	private void removeEmptyItems(List<XAttribute> originals,
			List<XAttribute> additions, List<XAttribute> deletions) {

		int size = deletions.size();
		List<XAttribute> empties = new ArrayList<XAttribute>();
		for (int i = 0; i < size; ++i) {
			XAttribute attribute = deletions.get(i);
			if (attribute.getAttrId() == 0) {
				empties.add(attribute);
			}
		}
		deletions.removeAll(empties);
	}

}
