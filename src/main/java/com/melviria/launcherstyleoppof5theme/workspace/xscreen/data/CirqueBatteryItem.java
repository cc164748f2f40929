/*
 * Shows a ring-shaped battery gauge: a background ring plus a gauge arc whose sweep follows the
 * battery level, each with its own colour and inner and outer scale. The constructors read the
 * saved attributes, and the scales become radii through width. createView builds a CirqueBattery
 * from these fields, and the BatteryMonitor listener, registered on attach and removed on detach,
 * redraws the arc through setArcRange. Each editable property uses a start/finish pair: start
 * saves the old value and begins a history recording, and finish records old and new values. On
 * replay, the history calls the same checked setter, which applies the value and notifies the
 * parent.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewWrapper;
import com.melviria.launcherstyleoppof5theme.common.manager.BatteryMonitor;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.CirqueBattery;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLShapeGraphView;

import java.util.List;

public class CirqueBatteryItem extends CirqueImageItem implements BatteryMonitor.BatteryListener {
	/**
	 * A ratio of width; it becomes an inset of width*(1-scale)/2 in the radius fields. For
	 * example, width 200 and 0.9 give 100 - 90 = 10.
	 */
	private float bgInnerScale = 0.9f;
	private float gaugeInnerScale = 0.9f;
	// 最外圈圆外切矩形的宽高与百分比
	private float bgOuterScale = 1;
	private float gaugeOuterScale = 1;
	/**
	 * Values captured by startEditBgInnerScale and startEditGaugeInnerScale, so the finish call
	 * can record them as the old side of the undo operation.
	 */
	private float savedBgOuterScale;
	private float savedGaugeOuterScale;
	
	public int backgroundColor = 0xff33ccff; // 背景层颜色
	public int gaugeColor = 0xffffffff;

	/**
	 * Each radius is recomputed from width and its scale whenever the scale or the size changes,
	 * so these are derived values rather than independent settings.
	 */
	public float bgInsideRadius;
	public float gaugeInsideRadius;

	public float bgOutsideRadius;
	public float gaugeOutsideRadius;

	/**
	 * Arc start and sweep in degrees that are handed to the view at creation; the sweep is the
	 * battery percentage mapped onto 360.
	 */
	private float startAngle2;
	private float sweepAngle2;

	/**
	 * savedProgress holds the shadow colour between startEditShadowColor and editShadowColor, and
	 * savedShadow holds the shadow radius.
	 */
	private int savedBgColor, savedGaugeColor, savedProgress, savedShadow;
	private float savedBgInnerScale, savedGaugeInnerScale;

	public CirqueBatteryItem() {
		bgInnerScale = 0.9f;
		gaugeInnerScale = 0.9f;
		bgOuterScale = 1f;
		gaugeOuterScale = 1f;

		// width here is whatever the superclass constructor left, so the radii may be recomputed
		// later by applySize once the real size is known.
		bgInsideRadius = width / 2 - width * bgInnerScale / 2;
		gaugeInsideRadius = width / 2 - width * gaugeInnerScale / 2;
		bgOutsideRadius = width / 2 - width * bgOuterScale / 2;
		gaugeOutsideRadius = width / 2 - width * gaugeOuterScale / 2;

		startAngle2 = 0;
		// The level is mapped onto 360 degrees and truncated: for example, level 57 gives 205.2,
		// which becomes 205.
		sweepAngle2 = (int) (BatteryMonitor.getInstance().getBatteryLevel() * 360f / 100f);
	}

	public CirqueBatteryItem(XScreenItem xsi) {
		super(xsi);
		bgInnerScale = 0.90f;
		gaugeInnerScale = 0.90f;
		bgOuterScale = 1f;
		gaugeOuterScale = 1f;

		// Any attribute id not listed below is ignored here; those ids are left to the superclass
		// constructor.
		ElementInfo ei = (ElementInfo) xsi.getItemInfo();
		List<XAttribute> elements = ei.getElements();

		for (int i = 0; i < elements.size(); i++) {
			XAttribute e = elements.get(i);
			int id = e.getAttrId();
			switch (id) {
				case 26: { // background color
					// Colour attributes are read with parseDimen, the same helper collectChanges
					// pairs with addDimenChange for ids 26 and 28.
					backgroundColor = parseDimen(e.getValue());
					break;
				}
				case 27: { // background inner scale
					// A value that is not a valid float makes Float.parseFloat throw, which aborts
					// construction.
					bgInnerScale = Float.parseFloat(nullIfNullWord(e.getValue()));
					break;
				}
				case 28: { // gauge color
					gaugeColor = parseDimen(e.getValue());
					break;
				}
				case 29: { // gauge inner scale
					gaugeInnerScale = Float.parseFloat(nullIfNullWord(e.getValue()));
					break;
				}
				case 67: { // background outer scale
					bgOuterScale = Float.parseFloat(nullIfNullWord(e.getValue()));
					break;
				}
				case 68: { // gauge outer scale
					gaugeOuterScale = Float.parseFloat(nullIfNullWord(e.getValue()));
					break;
				}
			}
		}

		// Radii are computed only after every attribute has been read, so the parsed scales take
		// effect here.
		bgInsideRadius = width / 2 - width * bgInnerScale / 2;
		gaugeInsideRadius = width / 2 - width * gaugeInnerScale / 2;
		bgOutsideRadius = width / 2 - width * bgOuterScale / 2;
		gaugeOutsideRadius = width / 2 - width * gaugeOuterScale / 2;

		startAngle2 = 0;
		sweepAngle2 = (int) (BatteryMonitor.getInstance().getBatteryLevel() * 360f / 100f);
	}

	@Override
	protected void copyTo(XElement elem) {
		super.copyTo(elem);

		// The caller must pass a CirqueBatteryItem or the cast throws; the saved* edit values are
		// not copied.
		final CirqueBatteryItem ai = (CirqueBatteryItem) elem;
		ai.backgroundColor = backgroundColor;
		ai.bgInsideRadius = bgInsideRadius;
		ai.bgOutsideRadius = bgOutsideRadius;
		ai.bgInnerScale = bgInnerScale;
		ai.bgOuterScale = bgOuterScale;

		ai.gaugeColor = gaugeColor;
		ai.gaugeInsideRadius = gaugeInsideRadius;
		ai.gaugeOutsideRadius = gaugeOutsideRadius;
		ai.gaugeInnerScale = gaugeInnerScale;
		ai.gaugeOuterScale = gaugeOuterScale;

		ai.startAngle2 = startAngle2;
		ai.sweepAngle2 = sweepAngle2;
	}

	@Override
	protected void onViewAttached(Context context) {
		super.onViewAttached(context);
		// Registers for level updates only once a view exists, because onBatteryChanged draws
		// through the view.
		BatteryMonitor.getInstance().addListener(this);
	}

	@Override
	public void collectChanges(List<XAttribute> news, List<XAttribute> changes, List<XAttribute> reduce) {
		super.collectChanges(news, changes, reduce);
		// The defaults passed here equal the field initial values, and the strings "0.9" and "1.0"
		// are what Float's string form gives for 0.9f and 1f, so unchanged scales compare equal to
		// their defaults.
		addDimenChange(backgroundColor, 0xff33ccff, 26, news, changes, reduce);
		addDimenChange(gaugeColor, 0xffffffff, 28, news, changes, reduce);

		String str = bgInnerScale + "";
		addStringChange(str, "0.9", 27, news, changes, reduce);
		str = gaugeInnerScale + "";
		addStringChange(str, "0.9", 29, news, changes, reduce);

		str = bgOuterScale + "";
		addStringChange(str, "1.0", 67, news, changes, reduce);
		str = gaugeOuterScale + "";
		addStringChange(str, "1.0", 68, news, changes, reduce);
	}

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public void onBatteryChanged(int status, int level, int plugged) {
		// Uses the same level-to-degrees mapping as the constructors; the arc always starts at 0.
		setArcRange(0, (int) (level * 360f / 100f));
	}

	@Override
	public GLView createView(Context context) {
		GLShapeGraphView arcItem = new GLShapeGraphView(context);
		CirqueBattery cb = new CirqueBattery(context);

		// Each layer gets the shared view settings from applyToView before its own colour and
		// radii are set.
		applyToView(context, cb.getBackgroundView());
		cb.setBackgroundFillColor(backgroundColor);
		cb.setProgress(startAngle2, sweepAngle2);
		cb.setBackgroundInsideRadius(bgInsideRadius);
		cb.setBackgroundOutsideRadius(bgOutsideRadius);

		applyToView(context, cb.getGauge());
		cb.setGaugeFillColor(gaugeColor);
		cb.setGaugeInsideRadius(gaugeInsideRadius);
		cb.setGaugeOutsideRadius(gaugeOutsideRadius);

		// setArcRange and the setters later unwrap getView2 expecting this CirqueBattery inside.
		arcItem.setView(cb, null);
		return arcItem;
	}

	@Override
	public void setArcRange(int start, int end) {
		// Guarded against a missing view because battery callbacks can arrive at any time while
		// registered.
		GLViewWrapper gvw = (GLViewWrapper) (getView2());
		if (gvw != null) {
			CirqueBattery cb = (CirqueBattery) (gvw.getView());
			if (cb != null) {
				cb.setProgress(start, end);
			}
		}
	}

	@Override
	public void detachView(Context context) {
		// Unregisters before the superclass detaches, so no battery callback reaches a view being
		// torn down.
		BatteryMonitor.getInstance().removeListener(this);
		super.detachView(context);
	}

	// start/end edit inner scale
	public void startEditBgInnerScale() {
		savedBgInnerScale = bgInnerScale;
		savedBgOuterScale = bgOuterScale;
		OperationHistory.getInstance().beginRecording();
	}

	public void finishEditBgInnerScale() {
		// Passes the current fields; outside replay, setBgScales ignores its arguments and records
		// the saved values against the current fields.
		setBgScales(bgInnerScale, bgOuterScale);
		OperationHistory.getInstance().endRecording();
	}

	public void setBgScales(float newInnerScale, float newOuterScale) {
		// During replay the history supplies the stored values; each scale is applied only if it
		// differs, then the parent is notified once for both.
		if (OperationHistory.getInstance().isReplaying()) {
			if(bgInnerScale != newInnerScale) {
				setBgInnerScale(newInnerScale);
			}
			if(bgOuterScale != newOuterScale) {
				setBgOuterScale(newOuterScale);
			}

			notifyParent();
		} else {
			// The parameter types describe this method's two float arguments, matching the old and
			// new value arrays.
			Class[] params = { float.class, float.class};
			Float[] oldValues = { savedBgInnerScale, savedBgOuterScale };
			Float[] newValues = { bgInnerScale, bgOuterScale};

			OperationHistory.getInstance().addOperate(this, params, oldValues, newValues);
		}
	}

	public void setBgInnerScale(float newBgInnerScale) {
		bgInnerScale = newBgInnerScale;
		// Expects getView2 to hold a CirqueBattery, so it must only be called once the view
		// exists.
		bgInsideRadius = width / 2 - width * bgInnerScale / 2;

		GLViewWrapper gvw = (GLViewWrapper) (getView2());
		CirqueBattery cb = (CirqueBattery) (gvw.getView());
		cb.setBackgroundInsideRadius(bgInsideRadius);
	}

	public void finishEditGaugeInnerScale() {
		setGaugeScales(gaugeInnerScale, gaugeOuterScale);
		OperationHistory.getInstance().endRecording();
	}

	public void startEditGaugeInnerScale() {
		savedGaugeInnerScale = gaugeInnerScale;
		savedGaugeOuterScale = gaugeOuterScale;
		OperationHistory.getInstance().beginRecording();
	}

	public void setGaugeScales(float newInnerScale, float newOuterScale) {
		if (OperationHistory.getInstance().isReplaying()) {
			if(gaugeInnerScale != newInnerScale) {
				setGaugeInnerScale(newInnerScale);
			}
			if(gaugeOuterScale != newOuterScale) {
				setGaugeOuterScale(newOuterScale);
			}

			notifyParent();
		} else {
			Class[] params = {float.class, float.class };
			Float[] oldValues = {savedGaugeInnerScale, savedGaugeOuterScale };
			Float[] newValues = {gaugeInnerScale, gaugeOuterScale};

			OperationHistory.getInstance().addOperate(this, params, oldValues, newValues);
		}
	}

	public void setGaugeInnerScale(float newGagueIneerScale) {
		gaugeInnerScale = newGagueIneerScale;
		gaugeInsideRadius = width / 2 - width * gaugeInnerScale / 2;

		GLViewWrapper gvw = (GLViewWrapper) (getView2());
		CirqueBattery cb = (CirqueBattery) (gvw.getView());
		cb.setGaugeInsideRadius(gaugeInsideRadius);
	}

	public void setBgOuterScale(float newBgOuterScale) {
		bgOuterScale = newBgOuterScale;
		bgOutsideRadius = width / 2 - width * bgOuterScale / 2;

		GLViewWrapper gvw = (GLViewWrapper) (getView2());
		CirqueBattery cb = (CirqueBattery) (gvw.getView());
		cb.setBackgroundOutsideRadius(bgOutsideRadius);
	}

	public void setGaugeOuterScale(float newGagueOuterScale) {
		gaugeOuterScale = newGagueOuterScale;
		gaugeOutsideRadius = width / 2 - width * gaugeOuterScale / 2;

		GLViewWrapper gvw = (GLViewWrapper) (getView2());
		CirqueBattery cb = (CirqueBattery) (gvw.getView());
		cb.setGaugeOutsideRadius(gaugeOutsideRadius);
	}

	public void startEditBgColor() {
		savedBgColor = backgroundColor;
		OperationHistory.getInstance().beginRecording();
	}

	public void finishEditBgColor() {
		setBgColorChecked(backgroundColor);
		OperationHistory.getInstance().endRecording();
	}

	/**
	 * Same protocol as setBgScales: outside replay it records savedBgColor against the current
	 * colour, and on replay it applies the given colour and notifies the parent.
	 */
	public void setBgColorChecked(int newValue) {
		if (OperationHistory.getInstance().isReplaying()) {
			setBgColorValue(newValue);
			notifyParent();
		} else {
			Class[] params = { int.class };
			Integer[] oldValues = {savedBgColor};
			Integer[] newValues = {backgroundColor};
			OperationHistory.getInstance().addOperate(this, params, oldValues, newValues);
		}
	}

	public void setBgColorValue(int color) {
		backgroundColor = color;
		applyBgColor(backgroundColor);
	}

	/**
	 * Changes only the drawn colour, not the field; initTransition relies on this to show a
	 * temporary colour.
	 */
	public void applyBgColor(int color) {
		GLViewWrapper gvw = (GLViewWrapper) (getView2());
		CirqueBattery cb = (CirqueBattery) (gvw.getView());
		cb.setBackgroundFillColor(color);
	}

	public void startEditGaugeColor() {
		savedGaugeColor = gaugeColor;
		OperationHistory.getInstance().beginRecording();
	}

	public void finishEditGaugeColor() {
		setGaugeColorChecked(gaugeColor);
		OperationHistory.getInstance().endRecording();
	}

	public void setGaugeColorChecked(int newValue) {
		if (OperationHistory.getInstance().isReplaying()) {
			setGaugeColorValue(newValue);
			notifyParent();
		} else {
			Class[] params = {int.class };
			Integer[] oldValues = {savedGaugeColor };
			Integer[] newValues = {gaugeColor };
			OperationHistory.getInstance().addOperate(this, params, oldValues, newValues);
		}
	}

	public void setGaugeColorValue(int color) {
		gaugeColor = color;
		applyGaugeColor(gaugeColor);
	}

	public void applyGaugeColor(int color) {
		GLViewWrapper gvw = (GLViewWrapper) (getView2());
		CirqueBattery cb = (CirqueBattery) (gvw.getView());
		cb.setGaugeFillColor(color);
	}

	@Override
	public void startEditShadowColor() {
		// Creates the shadow on demand so the saved value and the later shadow.color read are
		// never taken from null.
		if (shadow == null)
			shadow = new ArgbColor();
		savedProgress = shadow.color;
		OperationHistory.getInstance().beginRecording();
	}

	@Override
	public void endEditShadowColor() {
		editShadowColor(shadow.color);
		OperationHistory.getInstance().endRecording();
	}

	@Override
	public void editShadowColor(int newColor) {
		if (OperationHistory.getInstance().isReplaying()) {
			setShadowColor(newColor);
			notifyParent();
		} else {
			Class[] params = { int.class };
			Integer[] oldValues = { savedProgress };
			Integer[] newValues = { shadow.color };

			OperationHistory.getInstance().addOperate(this, params, oldValues, newValues);
		}
	}

	@Override
	public void setShadowColor(int color) {
		if (shadow == null) {
			shadow = new ArgbColor();
		}
		shadow.color = color;
		refreshView();
	}

	@Override
	public void startEditShadowRadius() {
		if (shadow == null)
			shadow = new ArgbColor();
		savedShadow = shadow.radius;
		OperationHistory.getInstance().beginRecording();
	}

	@Override
	public void endEditShadowRadius() {
		// The argument is only used when replaying; the recorded new value is taken from
		// shadow.radius.
		editShadowRadius(-1);
		OperationHistory.getInstance().endRecording();
	}
	
	@Override
	public void editShadowRadius(int newshadow) {
		if (OperationHistory.getInstance().isReplaying()) {
			setShadowRadius(newshadow);
			notifyParent();
		} else {
			Class[] params = { int.class };
			Integer[] oldValues = { savedShadow };
			Integer[] newValues = { shadow.radius };

			OperationHistory.getInstance().addOperate(this, params, oldValues, newValues);
		}
	}

	@Override
	public void setShadowRadius(int radius) {
		if (shadow == null) {
			shadow = new ArgbColor();
		}
		shadow.radius = radius;
		refreshView();
	}

	@Override
	public void setShadowOffset(int x, int y) {
		Class[] params = { int.class, int.class };
		if (shadow == null)
			shadow = new ArgbColor();
		Integer[] oldValues = { shadow.offsetX, shadow.offsetY };
		Integer[] newValues = { x, y };

		// Records only if this call managed to begin a recording, and then ends that same
		// recording after applying the offset.
		boolean isRecording = OperationHistory.getInstance().beginRecording();
		if(isRecording) {
			OperationHistory.getInstance().addOperate(this, params, oldValues, newValues);
		}

		shadow.offsetX = x;
		shadow.offsetY = y;
		refreshView();
		
		if(isRecording) {
			OperationHistory.getInstance().endRecording();
		}

		if (OperationHistory.getInstance().isReplaying()) {
			notifyParent();
		}
	}

	private void refreshView() {
		GLViewWrapper gvw = (GLViewWrapper) (getView2());
		if(gvw!=null) {
			CirqueBattery cb = (CirqueBattery) (gvw.getView());
			if(cb!=null) {
				// A radius of zero or less removes the shadow from both layers. Otherwise the
				// gauge uses shadow.color, while the background uses a fixed colour constant.
				if (shadow.radius <= 0) {
					cb.getBackgroundView().clearShadow();
					cb.getGauge().clearShadow();
				} else {
					cb.getBackgroundView().setShadow(shadow.radius, shadow.offsetX, shadow.offsetY, 0xffffff);
					cb.getGauge().setShadow(shadow.radius, shadow.offsetX, shadow.offsetY, shadow.color);
				}
			}
		}
	}
	
	@Override 
	public void applySize(int w, int h) {
		// The superclass runs first so width holds the new size; the four setters then recompute
		// every radius from it.
		super.applySize(w, h);
		setBgInnerScale(bgInnerScale);
		setGaugeInnerScale(gaugeInnerScale);
		setBgOuterScale(bgOuterScale);
		setGaugeOuterScale(gaugeOuterScale);
	}

	public float getBgOuterScale() {
		return bgOuterScale;
	}
	
	public float getGaugeOuterScale() {
		return gaugeOuterScale;
	}

	@Override
	public void initTransition() {
		// Only the views are repainted with animationColor; clearSelectedState restores the stored
		// colours.
		applyBgColor(animationColor);
		applyGaugeColor(animationColor);
	}

	@Override
	public void clearSelectedState() {
		applyBgColor(backgroundColor);
		applyGaugeColor(gaugeColor);
	}
}
