/*
 * Holds the settings of an analog pointer-clock element: four style indexes and four optional
 * texts for the bezel (header), index ring (middle), hour hand (top) and minute hand (bottom). The
 * XScreenItem constructor reads them from attribute ids 45 to 52, and collectChanges writes them
 * back against the defaults (style 2, text null) under the same ids. createView and the four
 * setters turn each style into a drawable from the matching PointerClockAdapter.resourceSets row,
 * and the setters also log the old and new (text, style) pair to OperationHistory. While the view
 * is attached, the element listens to TimeChangeNotifier to move the hands, and it stops listening
 * on detach.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.TimeChangeNotifier;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter.PointerClockAdapter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLPointerClockView;

import java.util.Calendar;
import java.util.List;

public class ClockWidgetInfo extends XScreenImageElement implements TimeChangeNotifier.TimeListener {
	/**
	 * Style values: 1 selects the empty placeholder image, 0 is forced whenever a text is set, and
	 * an index past the end of its resource row falls back to 2.
	 */
	public int topStyle = 2;
	public int bottomStyle = 2;
	public int middleStyle = 2;
	public int headerStyle = 2;

	/**
	 * Texts default to null, which is also the default that collectChanges compares against.
	 */
	public String topText = null;
	public String bottomText = null;
	public String middleText = null;
	public String headerText = null;

	public ClockWidgetInfo() {
		topStyle = 2;
		bottomStyle = 2;
		middleStyle = 2;
		headerStyle = 2;

		topText = null;
		bottomText = null;
		middleText = null;
		headerText = null;
	}

	/**
	 * Starts from the same defaults as the no-argument constructor, then overrides any field whose
	 * attribute id appears in the item's element list; ids outside 45 to 52 are ignored, and a
	 * repeated id keeps its last value.
	 */
	public ClockWidgetInfo(XScreenItem attrs) {
		super(attrs);
		topStyle = 2;
		bottomStyle = 2;
		middleStyle = 2;
		headerStyle = 2;

		topText = null;
		bottomText = null;
		middleText = null;
		headerText = null;

		// The cast assumes the item's info is an ElementInfo; any other type throws
		// ClassCastException.
		ElementInfo info = (ElementInfo) attrs.getItemInfo();
		List<XAttribute> attrss = info.getElements();

		for (int k = 0; k < attrss.size(); k++) {
			XAttribute attr = attrss.get(k);
			switch (attr.getAttrId()) {
			case 45:
				topStyle = parseInt(attr.getValue());
				break;
			case 46:
				bottomStyle = parseInt(attr.getValue());
				break;
			case 47:
				middleStyle = parseInt(attr.getValue());
				break;
			case 48:
				headerStyle = parseInt(attr.getValue());
				break;
			case 49:
				topText = nullIfNullWord(attr.getValue());
				break;
			case 50:
				bottomText = nullIfNullWord(attr.getValue());
				break;
			case 51:
				middleText = nullIfNullWord(attr.getValue());
				break;
			case 52:
				headerText = nullIfNullWord(attr.getValue());
				break;
			}
		}
	}

	/**
	 * Copies the eight clock fields after the superclass fields; elem must be a ClockWidgetInfo or
	 * the cast fails, and the Strings can be shared because they are immutable.
	 */
	@Override
	protected void copyTo(XElement elem) {
		super.copyTo(elem);
		ClockWidgetInfo item = (ClockWidgetInfo) elem;
		item.topStyle = topStyle;
		item.bottomStyle = bottomStyle;
		item.middleStyle = middleStyle;
		item.headerStyle = headerStyle;
		item.topText = topText;
		item.bottomText = bottomText;
		item.middleText = middleText;
		item.headerText = headerText;
	}

	@Override
	protected void onViewAttached(Context context) {
		super.onViewAttached(context);
		// Registering here and unregistering in detachView ties time updates to the view's
		// lifetime; updateTime also does nothing when there is no view.
		TimeChangeNotifier.getInstance().addListener(this);
	}

	@Override
	public void collectChanges(List<XAttribute> infos,
			List<XAttribute> readableInfos, List<XAttribute> originalInfo) {
		super.collectChanges(infos, readableInfos, originalInfo);
		// Each call pairs a field with its default and the same attribute id the constructor
		// reads, so saved values come back into the right fields.
		addIntChange(topStyle, 2, 45, infos, readableInfos, originalInfo);
		addIntChange(bottomStyle, 2, 46, infos, readableInfos, originalInfo);
		addIntChange(middleStyle, 2, 47, infos, readableInfos, originalInfo);
		addIntChange(headerStyle, 2, 48, infos, readableInfos, originalInfo);
		addStringChange(topText, null, 49, infos, readableInfos,
				originalInfo);
		addStringChange(bottomText, null, 50, infos, readableInfos,
				originalInfo);
		addStringChange(middleText, null, 51, infos, readableInfos,
				originalInfo);
		addStringChange(headerText, null, 52, infos, readableInfos,
				originalInfo);
	}

	@Override
	public int getType() {
		return 13;
	}

	@Override
	public GLView createView(Context context) {
		// Every part starts as the empty placeholder drawable, which is what style 1 keeps.
		int topText_id = R.drawable.custom_tools_objects_setting_real_empty_bg;
		int bottomText_id = R.drawable.custom_tools_objects_setting_real_empty_bg;
		int middleText_id = R.drawable.custom_tools_objects_setting_real_empty_bg;
		int headerText_id = R.drawable.custom_tools_objects_setting_real_empty_bg;

		GLPointerClockView view = new GLPointerClockView(context);

		// Row 3 of resourceSets serves the bezel. A style beyond the row is reset to 2 in the
		// field itself, so a later collectChanges sees the default; for example, with a 5-entry
		// row a stored style 7 becomes index 2.
		if (headerStyle != 1) {
			if (headerStyle >= PointerClockAdapter.resourceSets[3].length) {
				headerStyle = 2;
				headerText_id = PointerClockAdapter.resourceSets[3][headerStyle];
			} else
				headerText_id = PointerClockAdapter.resourceSets[3][headerStyle];
		}

		// Rows 2, 0 and 1 serve the index, hour and minute images in the same way.
		if (middleStyle != 1) {
			if (middleStyle >= PointerClockAdapter.resourceSets[2].length) {
				middleStyle = 2;
				middleText_id = PointerClockAdapter.resourceSets[2][middleStyle];
			} else
				middleText_id = PointerClockAdapter.resourceSets[2][middleStyle];
		}

		if (topStyle != 1){
			if (topStyle >= PointerClockAdapter.resourceSets[0].length){
				topStyle = 2;
				topText_id = PointerClockAdapter.resourceSets[0][topStyle];
			}else
				topText_id = PointerClockAdapter.resourceSets[0][topStyle];
		}

		if (bottomStyle != 1){
			if (bottomStyle >= PointerClockAdapter.resourceSets[1].length){
				bottomStyle = 2;
				bottomText_id = PointerClockAdapter.resourceSets[1][bottomStyle];
			}else
				bottomText_id = PointerClockAdapter.resourceSets[1][bottomStyle];
		}
		view.setBezelImage(headerText, headerText_id);
		view.setIndexImage(middleText, middleText_id);
		view.setHourImage(topText, topText_id);
		view.setMinuteImage(bottomText, bottomText_id);

		return view;
	}

	/**
	 * Applies a new bezel text and style and updates the live view. The call is skipped only when
	 * text is null and style equals the current one. A non-null text always goes through and
	 * forces the style to 0, so setHeader("12", 4) stores headerStyle 0 and loads entry 0 of row
	 * 3. The paramTypes match this method's own signature.
	 */
	public void setHeader(String text, int style) {
		if (text!=null || style!=headerStyle){
			Class[] paramTypes;
			Object[] originalParams;
			Object[] newParams;
			paramTypes = new Class[]{String.class,int.class};
			originalParams = new Object[]{headerText,headerStyle};
			newParams = new Object[]{text,style};

			// Only when beginRecording returns true does this call add the operation and close the
			// recording afterwards.
			boolean isRecord = OperationHistory.getInstance().beginRecording();
			if (isRecord){
				OperationHistory.getInstance().addOperate(this, paramTypes,originalParams, newParams);
			}

			headerText = text;
			if(headerText == null){
				headerStyle = style;
			}else{
				headerStyle = 0;
			}
			// Resolves the style the same way createView does, including resetting an out-of-range
			// style to 2.
			GLPointerClockView view = (GLPointerClockView) this.getView2();
			int id;
			if (headerStyle != 1){
				if (headerStyle >= PointerClockAdapter.resourceSets[3].length){
					headerStyle = 2;
					id = PointerClockAdapter.resourceSets[3][headerStyle];
				}else
					id = PointerClockAdapter.resourceSets[3][headerStyle];
			}else{
				id = R.drawable.custom_tools_objects_setting_real_empty_bg;
			}
			view.setBezelImage(headerText, id);
			if (isRecord){
				OperationHistory.getInstance().endRecording();
			}

			// During replay the parent is told about the change.
			if (OperationHistory.getInstance().isReplaying()) {
				notifyParent();
			}
		}
	}

	/**
	 * Same flow as setHeader, applied to the index image (resourceSets row 2).
	 */
	public void setMiddleText(String text, int style) {
		if (text!=null || style!=middleStyle){
			Class[] paramTypes = new Class[]{String.class,int.class};
			Object[] originalParams = new Object[]{middleText,middleStyle};
			Object[] newParams = new Object[]{text,style};

			boolean isRecord = OperationHistory.getInstance().beginRecording();
			if (isRecord){
				OperationHistory.getInstance().addOperate(this, paramTypes,originalParams, newParams);
			}

			middleText = text;
			if(middleText == null){
				middleStyle = style;
			}else{
				middleStyle = 0;
			}
			GLPointerClockView view = (GLPointerClockView) this.getView2();
			int id;
			if (middleStyle != 1){
				if (middleStyle >= PointerClockAdapter.resourceSets[2].length){
					middleStyle = 2;
					id = PointerClockAdapter.resourceSets[2][middleStyle];
				}else
					id = PointerClockAdapter.resourceSets[2][middleStyle];
			}else{
				id = R.drawable.custom_tools_objects_setting_real_empty_bg;
			}

			view.setIndexImage(middleText, id);
			if (isRecord){
				OperationHistory.getInstance().endRecording();
			}

			if (OperationHistory.getInstance().isReplaying()) {
				notifyParent();
			}
		}
	}

	/**
	 * Same flow as setHeader, applied to the hour image (resourceSets row 0).
	 */
	public void setTopText(String text, int style) {
		if (text!=null || style!=topStyle){
			Class[] paramTypes = new Class[]{String.class,int.class};
			Object[] originalParams = new Object[]{topText,topStyle};
			Object[] newParams = new Object[]{text,style};

			boolean isRecord = OperationHistory.getInstance().beginRecording();
			if (isRecord){
				OperationHistory.getInstance().addOperate(this, paramTypes,originalParams, newParams);
			}

			topText = text;
			if(topText == null){
				topStyle = style;
			}else{
				topStyle = 0;
			}
			GLPointerClockView view = (GLPointerClockView) this.getView2();
			int id;
			if (topStyle != 1){
				if (topStyle >= PointerClockAdapter.resourceSets[0].length){
					topStyle = 2;
					id = PointerClockAdapter.resourceSets[0][topStyle];
				}else
					id = PointerClockAdapter.resourceSets[0][topStyle];
			}else{
				id = R.drawable.custom_tools_objects_setting_real_empty_bg;
			}
			view.setHourImage(topText, id);
			if (isRecord){
				OperationHistory.getInstance().endRecording();
			}

			if (OperationHistory.getInstance().isReplaying()) {
				notifyParent();
			}
		}
	}

	/**
	 * Same flow as setHeader, applied to the minute image (resourceSets row 1).
	 */
	public void setBottomText(String text, int style) {
		if (text!=null || style!=bottomStyle){
			Class[] paramTypes = new Class[]{String.class,int.class};
			Object[] originalParams = new Object[]{bottomText,bottomStyle};
			Object[] newParams = new Object[]{text,style};

			boolean isRecord = OperationHistory.getInstance().beginRecording();
			if (isRecord){
				OperationHistory.getInstance().addOperate(this, paramTypes,originalParams, newParams);
			}

			bottomText = text;
			if(bottomText == null){
				bottomStyle = style;
			}else{
				bottomStyle = 0;
			}

			GLPointerClockView view = (GLPointerClockView) this.getView2();
			int id;
			if (bottomStyle != 1){
				if (bottomStyle >= PointerClockAdapter.resourceSets[1].length){
					bottomStyle = 2;
					id = PointerClockAdapter.resourceSets[1][bottomStyle];
				}else
					id = PointerClockAdapter.resourceSets[1][bottomStyle];
			}else{
				id = R.drawable.custom_tools_objects_setting_real_empty_bg;
			}
			view.setMinuteImage(bottomText, id);

			if (isRecord){
				OperationHistory.getInstance().endRecording();
			}

			if (OperationHistory.getInstance().isReplaying()) {
				notifyParent();
			}
		}
	}

	@Override
	public void detachView(Context context) {
		// Unregisters before the superclass detaches, so onTimeChanged stops reaching this element
		// while its view is being torn down.
		TimeChangeNotifier.getInstance().removeListener(this);
		super.detachView(context);
	}

	/**
	 * Calendar.HOUR is the 12-hour field (0 to 11), so a time of 15:40 sets hour 3 and minute 40.
	 */
	private void updateTime(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);

		GLPointerClockView view = (GLPointerClockView) getView2();
		if (view != null) {
			view.setHour(c.get(Calendar.HOUR));
			view.setMinute(c.get(Calendar.MINUTE));
		}
	}

	@Override
	public void onTimeChanged() {
		long time = System.currentTimeMillis();
		updateTime(time);
	}

	@Override
	public void initTransition() {
		GLPointerClockView view = (GLPointerClockView) getView2();
		view.setOverlayColor(animationColor);
	}

	@Override
	public void clearSelectedState() {
		GLPointerClockView view = (GLPointerClockView) getView2();
		view.clearOverlay();
	}
}
