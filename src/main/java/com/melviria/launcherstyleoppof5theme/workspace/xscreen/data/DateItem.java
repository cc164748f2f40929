/*
 * Renders the current date, or one part of it, as text on a workspace element. Style 15 gives a
 * full date, 16 the year, 17 the month, 18 the day of month, 19 the weekday and 20 the week of
 * year, each with its own format numbers. The date is today shifted by dayOffset minus one days.
 * Time ticks call updateDate, which caches the date parts and rebuilds the text only when the date
 * moves or a rebuild is forced. Padding, format and offset edits are recorded in OperationHistory
 * for replay.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;

import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.TimeChangeNotifier;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.NumberFormatter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateItem extends XElementText implements TimeChangeNotifier.TimeListener {
	public int style;
	/**
	 * Text placed around every separator in the full-date style. Apart from loading and copying,
	 * only padText changes it.
	 */
	public String padding3 = "";
	public int format = 0;
	/**
	 * 1 shows today, 2 tomorrow and 0 yesterday. Stored under attribute id 61 with 1 as the
	 * default.
	 */
	public int dayOffset = 1;

	/**
	 * Cached parts of the last rendered date. month is Calendar's zero-based value and weekDay
	 * runs from 1 (Sunday) to 7. updateDate compares against year, month and day to skip ticks
	 * where the date has not changed.
	 */
	public int year;
	public int month;
	public int day;
	public int weekDay;
	public int weekOfYear;

	public DateItem(int style) {
		this.restoring = true;
		this.layoutLocked = true;
		this.style = style;

		// These per-style format defaults (0 for full date, 2 for year and month, 1 otherwise)
		// must stay equal to the defaults that collectChanges passes for attribute 35.
		if (this.style == 15) {
			this.format = 0;
		} else if ((this.style == 16)
				|| (this.style == 17)) {
			this.format = 2;
		} else {
			this.format = 1;
		}
	}

	public DateItem(int style, XScreenItem item) {
		super(item);
		this.restoring = true;
		this.layoutLocked = true;
		this.style = style;

		if (this.style == 15) {
			this.format = 0;
		} else if ((this.style == 16)
				|| (this.style == 17)) {
			this.format = 2;

		} else {

			this.format = 1;
		}

		ElementInfo model = (ElementInfo) item.getItemInfo();
		List<XAttribute> attrs = model.getElements();

		// Ids other than 35, 36 and 61 are ignored, and a repeated id keeps its last value.
		for (int i = 0; i < attrs.size(); ++i) {
			XAttribute attr = attrs.get(i);
			switch (attr.getAttrId()) {
			case 35: // format
				this.format = parseInt(attr.getValue());
				break;
			case 36: // padding
				this.padding3 = nullIfNullWord(attr.getValue());
				break;
			case 61: // day offset
				this.dayOffset = parseInt(attr.getValue());
				break;

			}
		}

	}

	@Override
	protected void copyTo(XElement element) {
		super.copyTo(element);

		DateItem o = (DateItem) element;
		o.style = this.style;
		o.padding3 = this.padding3;
		o.format = this.format;
		o.dayOffset = this.dayOffset;
	}

	@Override
	protected void onViewAttached(Context context) {
		super.onViewAttached(context);
		GLTextView view = (GLTextView) getView2();
		if (view != null) {
			view.getTextView().setSingleLine();
		}
		onTimeChanged();
		// 监听系统时间
		TimeChangeNotifier.getInstance().addListener(this);
	}

	@Override
	public void collectChanges(List<XAttribute> originals,
			List<XAttribute> additions, List<XAttribute> deletions) {
		super.collectChanges(originals, additions, deletions);
		removeEmptyItems(originals, additions, deletions);

		// The same per-style defaults as the constructors.
		if (this.style == 15) {
			// 样式
			addIntChange(this.format, 0, 35,
					originals, additions, deletions);
		} else if ((this.style == 16)
				|| (this.style == 17)) {
			// 样式
			addIntChange(this.format, 2, 35,
					originals, additions, deletions);
		} else {
			// 样式
			addIntChange(this.format, 1, 35,
					originals, additions, deletions);
		}

		// The offset is recorded only for the full-date, day-of-month and weekday styles. For the
		// other styles updateDate still applies dayOffset, but it is not saved here.
		if ((this.style == 15)
				|| (this.style == 18)
				|| (this.style == 19)) {
			// 时差
			addIntChange(this.dayOffset, 1, 61,
					originals, additions, deletions);
		}

		// 填充文本
		addStringChange(this.padding3,
				"", 36, originals,
				additions, deletions);

	}

	@Override
	public int getType() {
		return this.style;
	}

	@Override
	public void detachView(Context context) {
		TimeChangeNotifier.getInstance().removeListener(this);

		super.detachView(context);
	}

	public void setDayOffset(int offset) {
		Class[] fs = new Class[] { Integer.TYPE };
		Integer[] os = new Integer[] { Integer.valueOf(this.dayOffset) };
		Integer[] ns = new Integer[] { Integer.valueOf(offset) };

		// Only the call whose beginRecording returned true adds the operation and later ends the
		// recording.
		boolean first = OperationHistory.getInstance().beginRecording();
		if (first) {
			OperationHistory.getInstance().addOperate(this, fs, os, ns);
		}
		this.dayOffset = offset;
		// A new offset moves the computed date, so an unforced update rebuilds the text whenever
		// the shifted date differs.
		updateDate(System.currentTimeMillis(), false);
		if (first) {
			OperationHistory.getInstance().endRecording();
		}
		if (OperationHistory.getInstance().isReplaying())
			notifyParent();
	}

	private void updateDate(long time, boolean force) {
		Calendar calendar = Calendar.getInstance();
		// 24L keeps the product in long arithmetic. For example, dayOffset 3 adds 2 × 86,400,000
		// ms.
		calendar.setTimeInMillis(time + (this.dayOffset - 1) * 24L * 60 * 60
				* 1000);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// force lets a format change rebuild the text even though the date is the same.
		if ((force) || (year != this.year || month != this.month || day != this.day)) {
			this.year = year;
			this.month = month;
			this.day = day;

			this.weekDay = calendar.get(Calendar.DAY_OF_WEEK);

			this.weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

			switch (this.style) {
			case 15: // full date
				setContent(buildDateString());
				break;
			case 16: // year
				setContent(buildYearString());
				break;
			case 17: // month
				setContent(buildMonthString());
				break;
			case 18: // day of month
				setContent(buildDayString());
				break;
			case 19: // weekday
				setContent(buildWeekdayString());
				break;
			case 20: // week of year
				setContent(buildWeekOfYearString());
				break;
			}
		}

	}

	private String buildDateString() {
		StringBuffer buffer = new StringBuffer();
		Context context = LauncherApplication.getInstance()
				.getApplicationContext();
		// Short weekday names are indexed directly by DAY_OF_WEEK (1 to 7), so the array needs at
		// least eight entries.
		String[] dayNames = context.getResources().getStringArray(
				R.array.xscreen_week_shortname_entry);
		// Formats 0–5 order the date as year-month-day, day-month-year or month-day-year, first
		// with dashes and then with slashes. Formats 6–11 repeat those six and add a space and the
		// short weekday name. Month is printed one-based, nothing is zero-padded, and padding3
		// surrounds every separator. For example, day 5 of month index 2 in format 1 with empty
		// padding prints 5-3- followed by the year. Other formats give an empty string.
		switch (this.format) {
		case 0:
			buffer.append(this.year).append(this.padding3).append("-")
					.append(this.padding3).append(this.month + 1)
					.append(this.padding3).append("-").append(this.padding3)
					.append(this.day);
			break;
		case 1:
			buffer.append(this.day).append(this.padding3).append("-")
					.append(this.padding3).append(this.month + 1)
					.append(this.padding3).append("-").append(this.padding3)
					.append(this.year);
			break;
		case 2:
			buffer.append(this.month + 1).append(this.padding3).append("-")
					.append(this.padding3).append(this.day).append(this.padding3)
					.append("-").append(this.padding3).append(this.year);
			break;
		case 3:
			buffer.append(this.year).append(this.padding3).append("/").append(this.padding3)
					.append(this.month + 1).append(this.padding3).append("/").append(this.padding3)
					.append(this.day);
			break;
		case 4:
			buffer.append(this.day).append(this.padding3).append("/").append(this.padding3)
					.append(this.month + 1).append(this.padding3).append("/").append(this.padding3)
					.append(this.year);
			break;
		case 5:
			buffer.append(this.month + 1).append(this.padding3).append("/").append(this.padding3)
					.append(this.day).append(this.padding3).append("/").append(this.padding3)
					.append(this.year);
			break;
		case 6:
			buffer.append(this.year).append(this.padding3).append("-")
					.append(this.padding3).append(this.month + 1)
					.append(this.padding3).append("-").append(this.padding3)
					.append(this.day).append(this.padding3).append(" ")
					.append(dayNames[this.weekDay]);
			break;
		case 7:
			buffer.append(this.day).append(this.padding3).append("-")
					.append(this.padding3).append(this.month + 1)
					.append(this.padding3).append("-").append(this.padding3)
					.append(this.year).append(this.padding3).append(" ")
					.append(dayNames[this.weekDay]);
			break;
		case 8:
			buffer.append(this.month + 1).append(this.padding3).append("-")
					.append(this.padding3).append(this.day).append(this.padding3)
					.append("-").append(this.padding3).append(this.year)
					.append(this.padding3).append(" ")
					.append(dayNames[this.weekDay]);
			break;
		case 9:
			buffer.append(this.year).append(this.padding3).append("/").append(this.padding3)
					.append(this.month + 1).append(this.padding3).append("/").append(this.padding3)
					.append(this.day).append(this.padding3).append(" ")
					.append(dayNames[this.weekDay]);
			break;
		case 10:
			buffer.append(this.day).append(this.padding3).append("/").append(this.padding3)
					.append(this.month + 1).append(this.padding3).append("/").append(this.padding3)
					.append(this.year).append(this.padding3).append(" ")
					.append(dayNames[this.weekDay]);
			break;
		case 11:
			buffer.append(this.month + 1).append(this.padding3).append("/").append(this.padding3)
					.append(this.day).append(this.padding3).append("/").append(this.padding3)
					.append(this.year).append(this.padding3).append(" ")
					.append(dayNames[this.weekDay]);
		}

		return buffer.toString();
	}

	private String buildYearString() {
		StringBuffer buffer = new StringBuffer();
		// Formats 1 and 3 keep only the last two characters of the year's decimal text. Formats 0
		// and 1 pass the result through NumberFormatter.pad, while 2 and 3 print it as is.
		switch (this.format) {
		case 0:
			buffer.append(NumberFormatter.pad(this.year));
			break;
		case 1:
			String temp = (this.year + "");
			buffer.append(NumberFormatter.pad(temp.substring(temp.length() - 2)));
			break;
		case 2:
			buffer.append(this.year);
			break;
		case 3:
			temp = (this.year + "");
			buffer.append(temp.substring(temp.length() - 2));
			break;
		}

		return buffer.toString();
	}

	private String buildMonthString() {
		StringBuffer buffer = new StringBuffer();
		switch (this.format) {
		case 0:
			Context context = LauncherApplication.getInstance()
					.getApplicationContext();
			String[] monthNames = context.getResources().getStringArray(
					R.array.xscreen_month_fullname_entry);
			// The zero-based Calendar month indexes the name array directly.
			buffer.append(monthNames[this.month]);
			break;
		case 1:
			context = LauncherApplication.getInstance()
					.getApplicationContext();
			monthNames = context.getResources().getStringArray(
					R.array.xscreen_month_shortname_entry);
			buffer.append(monthNames[this.month]);
			break;
		case 2:
			// An index above 8 means months 10 to 12, which need no leading zero; index 2 prints
			// 03.
			if (this.month > 8) {
				buffer.append(this.month + 1);
			} else {
				buffer.append(0).append(this.month + 1);
			}

			break;
		case 3:
			buffer.append(this.month + 1);
			break;
		}

		return buffer.toString();
	}

	private String buildDayString() {
		StringBuffer buffer = new StringBuffer();
		switch (this.format) {
		case 0:
			Context context = LauncherApplication.getInstance()
					.getApplicationContext();
			String[] dayNames = context.getResources().getStringArray(
					R.array.xscreen_days_entry);
			// day is one-based, so 1 is subtracted to index the array from 0.
			buffer.append(dayNames[(this.day - 1)]);
			break;
		case 1:
			if (this.day > 9) {
				buffer.append(this.day);
			} else {
				buffer.append(0).append(this.day);
			}

			break;
		case 2:
			buffer.append(this.day);
			break;
		case 3:
			String prefix = "th";
			// 11, 12 and 13 take th even though they end in 1–3. Otherwise the last digit picks
			// the suffix, so 22 gives 22nd, and 3 gives 03rd after zero-padding.
			if ((this.day == 11) || (this.day == 12) || (this.day == 13)) {
				prefix = "th";
			} else {
				switch (this.day % 10) {
				case 1:
					prefix = "st";
					break;
				case 2:
					prefix = "nd";
					break;
				case 3:
					prefix = "rd";
					break;
				default:
					prefix = "th";
				}
			}

			if (this.day > 9)
				buffer.append(this.day).append(prefix);
			else {
				buffer.append(0).append(this.day).append(prefix);
			}
		}

		return buffer.toString();
	}

	private String buildWeekdayString() {
		StringBuffer buffer = new StringBuffer();
		switch (this.format) {
		case 0:
			Context context = LauncherApplication.getInstance()
					.getApplicationContext();
			String[] dayNames = context.getResources().getStringArray(
					R.array.xscreen_week_fullname_entry);
			// Weekday arrays are indexed by DAY_OF_WEEK, which runs 1 to 7.
			buffer.append(dayNames[this.weekDay]);
			break;
		case 1:
			context = LauncherApplication.getInstance()
					.getApplicationContext();
			dayNames = context.getResources().getStringArray(
					R.array.xscreen_week_shortname_entry);
			buffer.append(dayNames[this.weekDay]);
		}

		return buffer.toString();
	}

	private String buildWeekOfYearString() {
		StringBuffer buffer = new StringBuffer();
		switch (this.format) {
		case 0:
			buffer.append(NumberFormatter.pad(this.weekOfYear));
			break;
		case 1:
			// Pads to two digits: week 7 prints 07, week 12 prints 12.
			if (this.weekOfYear > 9) {
				buffer.append(this.weekOfYear);
			} else {
				buffer.append(0).append(this.weekOfYear);
			}

			break;
		case 2:
			buffer.append(this.weekOfYear);
		}

		return buffer.toString();
	}

	/**
	 * Padding length captured by applyShadow when an edit starts; setLength records it as the
	 * value to return to.
	 */
	private int savedLength;

	public void applyShadow() {
		this.savedLength = this.padding3.length();

		OperationHistory.getInstance().beginRecording();
	}

	public void endEdit() {
		int paddingLength = this.padding3.length();

		setLength(paddingLength);

		OperationHistory.getInstance().endRecording();
	}

	public void setLength(int length) {
		OperationHistory op = OperationHistory.getInstance();

		// During replay, the given length is applied. Otherwise the saved and current padding
		// lengths are recorded, and the argument is not used.
		if (OperationHistory.getInstance().isReplaying()) {
			padText(length);
			notifyParent();
		} else {
			Class[] fs = new Class[] { Integer.TYPE };
			Integer[] os = new Integer[] { Integer.valueOf(this.savedLength) };
			Integer[] ns = new Integer[] { Integer.valueOf(this.padding3
					.length()) };
			op.addOperate(this, fs, os, ns);
		}
	}

	public void padText(int length) {
		// Only the full-date style takes padding; other styles are left unchanged.
		if (this.style == 15) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < length; ++i) {
				buffer.append(" ");
			}
			this.padding3 = buffer.toString();
			// Rebuilds from the cached date fields without calling updateDate, so it relies on an
			// earlier update having filled them.
			setContent(buildDateString());
		}
	}

	@Override
	public void onTimeChanged() {
		// Unforced, so ticks that stay on the same date do not rebuild the text.
		updateDate(System.currentTimeMillis(), false);
	}

	private void removeEmptyItems(List<XAttribute> originals,
			List<XAttribute> additions, List<XAttribute> deletions) {

		int size = deletions.size();
		List<XAttribute> empties = new ArrayList<XAttribute>();
		for (int i = 0; i < size; ++i) {
			XAttribute attribute = deletions.get(i);
			// Only deletions with attribute id 0 are dropped; the other two lists are left as they
			// are.
			if (attribute.getAttrId() == 0) {
				empties.add(attribute);
			}
		}
		deletions.removeAll(empties);
	}

	public void setFormat(int format) {
		if (format != this.format) {
			OperationHistory operationHistory = OperationHistory.getInstance();

			Class[] fs = new Class[] { Integer.TYPE };
			Integer[] os = new Integer[] { Integer.valueOf(this.format) };
			Integer[] ns = new Integer[] { Integer.valueOf(format) };
			boolean first = operationHistory.beginRecording();
			if (first) {
				operationHistory.addOperate(this, fs, os, ns);
			}
			this.format = format;
			// Forced, because changing the format does not move the date and an unforced update
			// would skip the rebuild.
			updateDate(System.currentTimeMillis(), true);
			if (first) {
				operationHistory.endRecording();
			}
			if (operationHistory.isReplaying())
				notifyParent();
		}
	}

}
