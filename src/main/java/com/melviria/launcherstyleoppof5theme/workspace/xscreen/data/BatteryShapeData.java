/*
 * Holds the editable look of a battery shape on top of ImageShapeData: background and gauge fill
 * colors and corner radii, read from the item's attributes and written back through
 * collectChanges. createView builds a SquareBattery inside a GLShapeGraphView. The object
 * registers with BatteryMonitor once its view is attached and unregisters in detachView, and each
 * level callback goes to the view. Every editable value uses the same begin/change/end sequence
 * with OperationHistory. begin saves the old value and opens a recording, and end records the
 * saved value against whatever the field holds at that moment.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewWrapper;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.manager.BatteryMonitor;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLShapeGraphView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.SquareBattery;

import java.util.List;

/**
 * 电池
 */
public class BatteryShapeData extends ImageShapeData implements BatteryMonitor.BatteryListener {
	/**
	 * 电池背景的颜色
	 */
	public int backgroundColor = 0xff33ccff;
	/**
	 * 电池背景的圆角
	 */
	public int backgroundEdgeRadius = 0;
	/**
	 * 电池电量的颜色
	 */
	public int gaugeColor = 0xffffffff;
	/**
	 * 电池电量的圆角
	 */
	public int gaugeEdgeRadius = 0; 
	
	public BatteryShapeData() {
		super();
	}
	
	public BatteryShapeData(XScreenItem xeiu) {
		super(xeiu);

		// Ids 26, 30, 28 and 31 fill the four battery fields; other ids are skipped here, and the
		// superclass constructor has already read the ones it handles. Colors go through
		// parseDimen and radii through parseInt.
		List<XAttribute> elems = ((ElementInfo)xeiu.getItemInfo()).getElements();
		for (int i=0; i<elems.size(); i++) {
			XAttribute xattr = elems.get(i);
			switch (xattr.getAttrId()) {
			case 26: // 背景颜色
				backgroundColor = parseDimen(xattr.getValue());
				break;
			case 30: // 背景圆角
				backgroundEdgeRadius = parseInt(xattr.getValue());
				break;
			case 28: // 电量颜色
				gaugeColor = parseDimen(xattr.getValue());
				break;
			case 31: // 电量圆角
				gaugeEdgeRadius = parseInt(xattr.getValue());
				break;
			}		
		}		
	}

	@Override
	protected void copyTo(XElement xe) {
		super.copyTo(xe);
		// The cast requires xe to be a BatteryShapeData; any other element type throws
		// ClassCastException.
		BatteryShapeData sd = (BatteryShapeData)xe;
		sd.backgroundColor = backgroundColor;
		sd.backgroundEdgeRadius = backgroundEdgeRadius;
		sd.gaugeColor = gaugeColor;
		sd.gaugeEdgeRadius = gaugeEdgeRadius;
	}
	
	@Override
	protected void onViewAttached(Context context) {
		super.onViewAttached(context);
		// Paired with removeListener in detachView, so callbacks only arrive while a view may
		// exist.
		BatteryMonitor.getInstance().addListener(this);
	}
	
	@Override
	public void collectChanges(List<XAttribute> adds, List<XAttribute> dels, List<XAttribute> updates) {
		super.collectChanges(adds, dels, updates);
		// 对比背景设置
		addDimenChange(backgroundColor, 0xff33ccff, 26, adds, dels, updates);
		addDimenChange(gaugeColor, 0xffffffff, 28, adds, dels, updates);

		addIntChange(backgroundEdgeRadius, 0, 30, adds, dels, updates);
		addIntChange(gaugeEdgeRadius, 0, 31, adds, dels, updates);
	}

	@Override
	public int getType() {
		// Because getType is virtual, ImageShapeData's default constructor sees 5 here and takes
		// its default branch, so a new battery starts with edgeRadius 0 rather than the cached
		// radius.
		return 5;
	}

	@Override
	public void onBatteryChanged(int status, int level, int scale) {
		// getView2 is null before createView, so an early callback does nothing. Only level is
		// used: status and scale are ignored, so level 50 with scale 100 sets 50 unchanged.
		GLViewWrapper view = (GLViewWrapper)getView2();
		if (view != null) {
			SquareBattery battery = (SquareBattery)view.getView();
			if (battery != null) {
				battery.setBatteryLevel(level);
			}
		}
	}

	@Override
	public GLView createView(Context context) {
		GLViewWrapper iv = new GLShapeGraphView(context);
		SquareBattery battery = new SquareBattery(context);
		// ImageShapeData.applyToView casts its argument to SquareImageView, so both inner views
		// must be of that type. The shared shape settings go to both parts first, and the battery
		// colors and radii are set afterwards.
		applyToView(context, battery.getBackgroundView());
		battery.setBackgroundFillcolor(backgroundColor);
		battery.setBackgroundEdgeRadio(backgroundEdgeRadius);
		applyToView(context, battery.getGauge());
		battery.setGaugeFillcolor(gaugeColor);
		battery.setGaugeEdgeRadio(gaugeEdgeRadius);
		iv.setView(battery, null);
		return iv;
	}

	@Override
	public void detachView(Context context) {
		// Unregisters before the superclass detaches the view, the reverse of onViewAttached.
		BatteryMonitor.getInstance().removeListener(this);
		super.detachView(context);
	}
	
    ////////////////////////////////////////////////////////////////////////////
	// 背景颜色
	private int savedBackgroundColor;
	public void beginBackgroundColorEdit() {
		// Kept as the undo value for the step that endBackgroundColorEdit records.
		savedBackgroundColor = backgroundColor;
		OperationHistory.getInstance().beginRecording();
	}
	
	public void endBackgroundColorEdit() {
		// Outside replay the argument is not used; the step is built from savedBackgroundColor and
		// the current field.
		changeBackgroundColor(backgroundColor);
		OperationHistory.getInstance().endRecording();
	}

	public void changeBackgroundColor(int color) {
		// During replay the given value is applied and the parent notified. Otherwise one step is
		// recorded, e.g. old 0xff33ccff and new 0xffff0000 if the field was changed to red between
		// begin and end.
		if (OperationHistory.getInstance().isReplaying()) {
			applyBackgroundColor(color);
			notifyParent();
		} else {
			Class<?>[] pts = {Integer.TYPE};
			Integer[] oldArg = {savedBackgroundColor};
			Integer[] newArg = {backgroundColor};
			OperationHistory.getInstance().addOperate(this, pts, oldArg, newArg);
		}
	}
	
	/** 具体的颜色设置 */
	public void applyBackgroundColor(int color) {
		backgroundColor = color;
		updateBackgroundColorView(color);
	}
	
	/**
	 * 更新VIEW的背景颜色
	 */
	public void updateBackgroundColorView(int color) {		
		// Unlike onBatteryChanged, there is no null check: the view must already have been
		// created.
		GLViewWrapper iv = (GLViewWrapper)getView2();
		SquareBattery battery = (SquareBattery)iv.getView();
		battery.setBackgroundFillcolor(color);
	}
	
    ////////////////////////////////////////////////////////////////////////////
	// 背景圆角
	private int savedBackgroundEdgeRadius;
	public void beginBackgroundEdgeRadiusEdit() {
		savedBackgroundEdgeRadius = backgroundEdgeRadius;
		OperationHistory.getInstance().beginRecording();
	}
	
	public void endBackgroundEdgeRadiusEdit() {
		changeBackgroundEdgeRadius(backgroundEdgeRadius);
		OperationHistory.getInstance().endRecording();
	}

	public void changeBackgroundEdgeRadius(int value) {
		if (OperationHistory.getInstance().isReplaying()) {
			applyBackgroundEdgeRadius(value);
			notifyParent();
		} else {
			Class<?>[] pts = {Integer.TYPE};
			Integer[] oldArg = {savedBackgroundEdgeRadius};
			Integer[] newArg = {backgroundEdgeRadius};
			OperationHistory.getInstance().addOperate(this, pts, oldArg, newArg);
		}
	}
	
	/** 具体的圆角设置 */
	public void applyBackgroundEdgeRadius(int value) {
		// Also needs an existing view; the field is set first, so the value is kept even if the
		// view lookup then throws.
		backgroundEdgeRadius = value;
		GLViewWrapper siv = (GLViewWrapper)getView2();
		SquareBattery battery = (SquareBattery)siv.getView();
		battery.setBackgroundEdgeRadio(value);
	}

	
    ////////////////////////////////////////////////////////////////////////////
	// 电量颜色
	private int savedGaugeColor;
	public void beginGaugeColorEdit() {
		savedGaugeColor = gaugeColor;
		OperationHistory.getInstance().beginRecording();
	}
	
	public void endGaugeColorEdit() {
		changeGaugeColor(gaugeColor);
		OperationHistory.getInstance().endRecording();
	}

	public void changeGaugeColor(int color) {
		if (OperationHistory.getInstance().isReplaying()) {
			applyGaugeColor(color);
			notifyParent();
		} else {
			Class<?>[] pts = {Integer.TYPE};
			Integer[] oldArg = {savedGaugeColor};
			Integer[] newArg = {gaugeColor};
			OperationHistory.getInstance().addOperate(this, pts, oldArg, newArg);
		}
	}
	
	/** 具体的颜色设置 */
	public void applyGaugeColor(int color) {
		gaugeColor = color;
		updateGaugeColorView(color);
	}
	
	/**
	 * 更新VIEW的电量颜色
	 */
	public void updateGaugeColorView(int color) {		
		GLViewWrapper iv = (GLViewWrapper)getView2();
		SquareBattery battery = (SquareBattery)iv.getView();
		battery.setGaugeFillcolor(color);
	}
	
    ////////////////////////////////////////////////////////////////////////////
	// 电量圆角
	private int savedGaugeEdgeRadius;
	public void beginGaugeEdgeRadiusEdit() {
		savedGaugeEdgeRadius = gaugeEdgeRadius;
		OperationHistory.getInstance().beginRecording();
	}
	
	public void endGaugeEdgeRadiusEdit() {
		changeGaugeEdgeRadius(gaugeEdgeRadius);
		OperationHistory.getInstance().endRecording();
	}

	/**
	 * Same pattern as the background radius, but using savedGaugeEdgeRadius and gaugeEdgeRadius.
	 */
	public void changeGaugeEdgeRadius(int value) {
		if (OperationHistory.getInstance().isReplaying()) {
			applyGaugeEdgeRadius(value);
			notifyParent();
		} else {
			Class<?>[] pts = {Integer.TYPE};
			Integer[] oldArg = {savedGaugeEdgeRadius};
			Integer[] newArg = {gaugeEdgeRadius};
			OperationHistory.getInstance().addOperate(this, pts, oldArg, newArg);
		}
	}
	
	/** 具体的圆角设置 */
	public void applyGaugeEdgeRadius(int value) {
		gaugeEdgeRadius = value;
		GLViewWrapper siv = (GLViewWrapper)getView2();
		SquareBattery battery = (SquareBattery)siv.getView();
		battery.setGaugeEdgeRadio(value);
	}
	
	//////////////////////////////////////////////////////////////////////////// 
	// 调整阴影
	/**
	 * 编辑阴影颜色 不记录，在具体的修改值有记录
	 */
	private int savedLevel;
	@Override
	public void startEditShadowColor() {
		// The shadow is created lazily, so every entry point that reads it checks for null first.
		if (shadow == null) {
			shadow = new ArgbColor();
		}
		// Despite its name, savedLevel holds the shadow color that is used as the undo value.
		savedLevel = shadow.color;
		OperationHistory.getInstance().beginRecording();
	}

	@Override
	public void endEditShadowColor() {
		editShadowColor(shadow.color);
		OperationHistory.getInstance().endRecording();
	}
	
	/**
	 *  修改阴影的颜色
	 */
	@Override
	public void editShadowColor(int level) {
		if (OperationHistory.getInstance().isReplaying()) {
			setShadowColor(level);
			notifyParent();

		} else {
			Class<?>[] pts = {Integer.TYPE};
			Integer[] oldArg = {savedLevel};
			// The new value comes from shadow.color, not from the argument.
			Integer[] newArg = {shadow.color};
			OperationHistory.getInstance().addOperate(this, pts, oldArg, newArg);
		}
	}
	
	@Override
	public void setShadowColor(int level) {
		if (shadow == null) {
			shadow = new ArgbColor();
		}
		shadow.color = level;
		refreshView();
	}	    
	
	/**
	 * 修改阴影的X、Y坐标的信息
	 * @param x X坐标信息
	 * @param y Y坐标信息
	 */
	@Override
	public void setShadowOffset(int x, int y) {
		if (shadow == null) {
			shadow = new ArgbColor();
		}
		Class<?>[] pts = {Integer.TYPE,Integer.TYPE};
		Integer[] oldArg = {shadow.offsetX, shadow.offsetY};
		Integer[] newArg = {x, y};
		// The step is added and the recording closed here only when beginRecording returns true.
		// The offset is applied and the view refreshed in both cases.
		boolean nested = OperationHistory.getInstance().beginRecording();
		if (nested) {
			OperationHistory.getInstance().addOperate(this, pts, oldArg, newArg);
		}

		shadow.offsetX = x;
		shadow.offsetY = y;
		refreshView();

		if (nested) {
			OperationHistory.getInstance().endRecording();
		}
		
		// The parent is notified only during replay, matching the other setters.
		if (OperationHistory.getInstance().isReplaying()) {
			notifyParent();
		} 
	}
	
	/**
	 * 在拖动过程中不记录，在拖动结束记录最终结果
	 */
	private int savedThreshold;
	@Override
	public void startEditShadowRadius() {
		if (shadow == null) {
			shadow = new ArgbColor();
		}
		savedThreshold = shadow.radius;
		OperationHistory.getInstance().beginRecording();
	}

	@Override
	public void endEditShadowRadius() {
		// The -1 is ignored outside replay, because the recorded new value is read from
		// shadow.radius.
		editShadowRadius(-1);
		OperationHistory.getInstance().endRecording();
	}
	
	/**
	 * 修改阴影的范围
	 * @param radius 阴影的范围
	 */
	@Override
	public void editShadowRadius(int radius) {
		if (OperationHistory.getInstance().isReplaying()) {
			setShadowRadius(radius);
			notifyParent();

		} else {
			Class<?>[] pts = {Integer.TYPE};
			Integer[] oldArg = {savedThreshold};
			Integer[] newArg = {shadow.radius};
			OperationHistory.getInstance().addOperate(this, pts, oldArg, newArg);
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
	
	private void refreshView() {
		GLViewWrapper iv = (GLViewWrapper)getView2();
		if (iv != null) {
			SquareBattery sbattery = (SquareBattery)iv.getView();
			// A radius of 0 or less clears the shadow on both parts. Otherwise the background
			// always gets color 0xffffff and only the gauge uses shadow.color, with both parts
			// sharing the same radius and offset.
			if (shadow.radius <= 0) {
				sbattery.getBackgroundView().clearShadow();
				sbattery.getGauge().clearShadow();
			} else {
				sbattery.getBackgroundView().setShadow(shadow.radius, shadow.offsetX, shadow.offsetY, 0xffffff);
				sbattery.getGauge().setShadow(shadow.radius, shadow.offsetX, shadow.offsetY, shadow.color);
			}
		}
	}
	
	@Override
	public void initTransition() {		
		// Only the views are recolored with animationColor, so the stored fields are unchanged and
		// clearSelectedState can restore them.
		updateBackgroundColorView(animationColor);
		updateGaugeColorView(animationColor);
	}
	
	@Override
	public void clearSelectedState() {
		updateBackgroundColorView(backgroundColor);
		updateGaugeColorView(gaugeColor);
	}	
}
