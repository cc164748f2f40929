/*
 * Shows one weather reading as text: the type fixed at construction picks the ThemeItem field to
 * show (status, temperature, humidity, wind speed, city or wind direction), and sourceIndex picks
 * the entry of the WeatherManager theme array that supplies it. Settings start from defaults, may
 * be overwritten from stored attributes 38 to 42, and are written back through collectChanges
 * against the same defaults. While a view is attached the item listens to WeatherManager and
 * redraws on each change. Each public setter that changes a value records a step in
 * OperationHistory and redraws at once.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.WeatherManager;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather.TemperatureConverter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather.ThemeItem;

import java.math.BigDecimal;
import java.util.List;

public class WeatherItem extends XElementText implements WeatherManager.WeatherListener {
	public int type;
	public int unit;
	public int scale;
	public int sourceIndex;
	public int valueType;
	public boolean showUnit;
	/**
	 * Text appended after a temperature; updateUnit and updateScale derive it from unit and scale,
	 * never from showUnit.
	 */
	private String unitSuffix;

	/**
	 * updateUnit runs last so the suffix matches unit 1 and scale 0, giving °C.
	 */
	public WeatherItem(int type) {
		super();
		this.type = type;
		unitSuffix = "°C";
		restoring = true;
		layoutLocked = true;
		unit = 1;
		scale = 0;
		sourceIndex = 7;
		valueType = 0;
		showUnit = true;
		updateUnit(unit);
	}

	public WeatherItem(int type, XScreenItem item) {
		super(item);
		unitSuffix = "°C";
		restoring = true;
		layoutLocked = true;
		this.type = type;
		unit = 1;
		scale = 0;
		sourceIndex = 7;
		valueType = 0;
		showUnit = true;
		// Each stored attribute overrides one default by id; ids outside 38 to 42 are ignored
		// here, and a repeated id lets the last entry win.
		List<XAttribute> attrs = ((ElementInfo) item.getItemInfo()).getElements();
		for (int i = 0; i < attrs.size(); i++) {
			XAttribute attr = attrs.get(i);
			switch (attr.getAttrId()) {
			case 38:
				unit = parseInt(attr.getValue());
				break;

			case 39:
				scale = parseInt(attr.getValue());
				break;

			case 40:
				sourceIndex = parseInt(attr.getValue());
				break;

			case 41:
				valueType = parseInt(attr.getValue());
				break;

			case 42:
				showUnit = parseBool(attr.getValue());
				break;
			}
		}

		// value type 2 is only used with source index 7
		if (sourceIndex != 7 && valueType == 2) {
			valueType = 1;
		}

		// Runs after the loop so the suffix sees the stored scale whatever order the attributes
		// came in; unit 1 with scale 1 yields °F.
		updateUnit(unit);
	}

	@Override
	protected void copyTo(XElement element) {
		// The weather settings and the derived unitSuffix are copied after the superclass fields;
		// the cast requires the target to be a WeatherItem.
		super.copyTo(element);
		((WeatherItem) element).type = type;
		((WeatherItem) element).unit = unit;
		((WeatherItem) element).scale = scale;
		((WeatherItem) element).sourceIndex = sourceIndex;
		((WeatherItem) element).valueType = valueType;
		((WeatherItem) element).showUnit = showUnit;
		((WeatherItem) element).unitSuffix = unitSuffix;
	}

	@Override
	protected void onViewAttached(Context context) {
		super.onViewAttached(context);
		// Content is filled from the current themes before registering, so the text is right even
		// if no change notification follows; detachView removes the listener again.
		updateContent(WeatherManager.getInstance().getThemes());
		WeatherManager.getInstance().addListener(this);
	}

	@Override
	public void collectChanges(List<XAttribute> attrs, List<XAttribute> prevAttrs, List<XAttribute> nxtAttrs) {
		super.collectChanges(attrs, prevAttrs, nxtAttrs);
		// Each setting is passed with the default the constructors use and the attribute id the
		// second constructor reads, so a saved value reloads into the same field.
		addIntChange(unit, 1, 38, attrs, prevAttrs, nxtAttrs);
		addIntChange(scale, 0, 39, attrs, prevAttrs, nxtAttrs);
		addIntChange(sourceIndex, 7, 40, attrs, prevAttrs, nxtAttrs);
		addIntChange(valueType, 0, 41, attrs, prevAttrs, nxtAttrs);
		addBoolChange(showUnit, true, 42, attrs, prevAttrs, nxtAttrs);
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void detachView(Context context) {
		WeatherManager.getInstance().removeListener(this);
		super.detachView(context);
	}

	@Override
	public void onWeatherChanged() {
		updateContent(WeatherManager.getInstance().getThemes());
	}

	/**
	 * BigDecimal rounds the value with the given mode; mode 4 is BigDecimal.ROUND_HALF_UP, so
	 * 23.46 at scale 1 becomes 23.5 before narrowing to float.
	 */
	private float roundValue(double value, int scale, int roundingMode) {
		return new BigDecimal(value).setScale(scale, roundingMode).floatValue();
	}

	public void updateContent(ThemeItem[] themes) {
		// A null or empty theme array shows the xscreen_na string; otherwise sourceIndex must be a
		// valid index into the array.
		if (themes == null || themes.length <= 0) {
			setContent(LauncherApplication.getInstance().getApplicationContext().getResources().getString(R.string.xscreen_na));
			return;
		}
		ThemeItem item = themes[sourceIndex];
		// Type codes without a case leave the previous content unchanged.
		switch (type) {
		case 22:
			setContent(item.getStatus());
			break;

		case 21:
			// With scale 0 the selected value goes through fahrenheitToCelsius before rounding;
			// any other scale shows it as supplied, so 71.26 rounds to 71.3 and with unit 1 prints
			// 71.3°F.
			if (scale == 0) {
				setContent((new StringBuilder()).append(roundValue(TemperatureConverter.fahrenheitToCelsius(selectValue(item)), 1, 4))
						.append(unitSuffix).toString());
			} else {
				setContent((new StringBuilder()).append(roundValue(selectValue(item), 1, 4)).append(unitSuffix)
						.toString());
			}
			break;

		case 27:
			// showUnit affects only humidity and wind speed; temperature uses unitSuffix instead.
			setContent((new StringBuilder()).append(item.getHumidity()).append(showUnit ? " %" : "").toString());
			break;

		case 25:
			setContent((new StringBuilder()).append(item.getWindSpeed()).append(showUnit ? "m/s" : "").toString());
			break;

		case 24:
			setContent(item.getCity());
			break;

		case 26:
			// getWindDirType is used as an index into the xscreen_wind_direction_entry array, so
			// it must lie within that array's bounds.
			setContent(
					LauncherApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.xscreen_wind_direction_entry)[item
							.getWindDirType()]);
			break;
		}
	}

	/**
	 * With sourceIndex 7, valueType 0, 1 and 2 pick the current temperature, the low and the high;
	 * any other source never reads the current temperature, so 0 picks the low and 1 the high. Any
	 * unmatched combination falls back to the low.
	 */
	private double selectValue(ThemeItem item) {
		if (sourceIndex == 7) {
			if (valueType == 0) {
				return item.getTemperature();
			} else if (valueType == 1) {
				return item.getLow();
			} else if (valueType == 2) {
				return item.getHigh();
			}
		} else if (valueType == 0) {
			return item.getLow();
		} else if (valueType == 1) {
			return item.getHigh();
		}
		return item.getLow();
	}

	private void updateUnit(int unit) {
		this.unit = unit;
		// Unit 1 shows °C or °F by scale, 2 a bare degree sign and 0 nothing; any other unit keeps
		// the previous suffix.
		switch (this.unit) {
		case 1:
			if (scale == 0) {
				unitSuffix = "°C";
			} else {
				unitSuffix = "°F";
			}
			break;

		case 2:
			unitSuffix = "°";
			break;

		case 0:
			unitSuffix = "";
			break;
		}
	}

	private void updateScale(int scale) {
		this.scale = scale;
		// Scale changes the suffix only while unit is 1, though case 21 still converts the value
		// whenever scale is 0.
		if (unit == 1) {
			if (this.scale == 0) {
				unitSuffix = "°C";
			} else {
				unitSuffix = "°F";
			}
		}
	}

	public void setUnit(int unit) {
		if (this.unit == unit) {
			return;
		}

		Class<?>[] paramTypes = { Integer.TYPE };
		Integer[] prevVals = { Integer.valueOf(this.unit) };
		Integer[] nxtVals = { Integer.valueOf(unit) };
		// Only a call that opens a recording adds the step and closes it with endRecording after
		// the update, so the old and new unit are stored as one int-argument step.
		boolean recording = OperationHistory.getInstance().beginRecording();
		if (recording) {
			OperationHistory.getInstance().addOperate(this, paramTypes, prevVals, nxtVals);
		}
		updateUnit(unit);
		updateContent(WeatherManager.getInstance().getThemes());
		if (recording) {
			OperationHistory.getInstance().endRecording();
		}
		if (OperationHistory.getInstance().isReplaying()) {
			notifyParent();
		}
	}

	public void setTemperatureScale(int scale) {
		if (this.scale == scale) {
			return;
		}

		Class<?>[] paramTypes = { Integer.TYPE };
		Integer[] prevVals = { Integer.valueOf(this.scale) };
		Integer[] nxtVals = { Integer.valueOf(scale) };
		boolean recording = OperationHistory.getInstance().beginRecording();
		if (recording) {
			OperationHistory.getInstance().addOperate(this, paramTypes, prevVals, nxtVals);
		}
		updateScale(scale);
		updateContent(WeatherManager.getInstance().getThemes());
		if (recording) {
			OperationHistory.getInstance().endRecording();
		}
		if (OperationHistory.getInstance().isReplaying()) {
			notifyParent();
		}
	}

	public void setSourceIndex(int sourceIndex) {
		int prevSourceIndex = this.sourceIndex;
		// Index 1 is stored as 7. For any other source, valueType 2 (the high at source 7) becomes
		// 1, which selects the high there; with valueType 2, setSourceIndex(3) leaves sourceIndex
		// 3 and valueType 1.
		if (sourceIndex == 1) {
			this.sourceIndex = 7;
		} else {
			this.sourceIndex = sourceIndex;
			if (valueType == 2) {
				valueType = 1;
			}
		}
		// Compared after mapping, so setSourceIndex(1) while already at 7 records nothing.
		if (prevSourceIndex == this.sourceIndex) {
			return;
		}

		Class<?>[] paramTypes = { Integer.TYPE };
		Integer[] prevVals = { Integer.valueOf(prevSourceIndex) };
		// The recorded next value is the argument as passed, so a replayed 1 goes through the same
		// mapping to 7; the valueType change above is not recorded separately.
		Integer[] nxtVals = { Integer.valueOf(sourceIndex) };
		boolean recording = OperationHistory.getInstance().beginRecording();
		if (recording) {
			OperationHistory.getInstance().addOperate(this, paramTypes, prevVals, nxtVals);
		}
		updateContent(WeatherManager.getInstance().getThemes());
		if (recording) {
			OperationHistory.getInstance().endRecording();
		}
		if (OperationHistory.getInstance().isReplaying()) {
			notifyParent();
		}
	}

	public void setValueType(int valueType) {
		int prevValueType = this.valueType;
		// Assigned before the comparison with no check against sourceIndex; selectValue falls back
		// to the low for any combination it does not match.
		this.valueType = valueType;
		if (prevValueType == this.valueType) {
			return;
		}

		Class<?>[] paramTypes = { Integer.TYPE };
		Integer[] prevVals = { Integer.valueOf(prevValueType) };
		Integer[] nxtVals = { Integer.valueOf(valueType) };
		boolean recording = OperationHistory.getInstance().beginRecording();
		if (recording) {
			OperationHistory.getInstance().addOperate(this, paramTypes, prevVals, nxtVals);
		}
		updateContent(WeatherManager.getInstance().getThemes());
		if (recording) {
			OperationHistory.getInstance().endRecording();
		}
		if (OperationHistory.getInstance().isReplaying()) {
			notifyParent();
		}
	}

	public void setShowUnit(boolean showUnit) {
		boolean prevShowUnit = this.showUnit;
		this.showUnit = showUnit;
		if (prevShowUnit == this.showUnit) {
			return;
		}

		// Recorded with a boolean parameter type; the redraw changes only humidity and wind speed
		// text.
		Class<?>[] paramTypes = { Boolean.TYPE };
		Boolean[] prevVals = { Boolean.valueOf(prevShowUnit) };
		Boolean[] nxtVals = { Boolean.valueOf(showUnit) };
		boolean recording = OperationHistory.getInstance().beginRecording();
		if (recording) {
			OperationHistory.getInstance().addOperate(this, paramTypes, prevVals, nxtVals);
		}
		updateContent(WeatherManager.getInstance().getThemes());
		if (recording) {
			OperationHistory.getInstance().endRecording();
		}
		if (OperationHistory.getInstance().isReplaying()) {
			notifyParent();
		}
	}
}
