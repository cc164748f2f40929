/*
 * Turns horizontal swipes into a slide-in or slide-out of the element-adding panel and turns a
 * tapped entry's title resource into a new element. A swipe starts in onScrollStart, which resets
 * the drag offset `mode`. onScroll then moves the content view by that offset. onScrollEnd decides
 * from distance and speed whether to show or hide. While a horizontal swipe runs, touch is
 * switched off: dispatchTouchEvent swallows events and clears pressed highlights, and the static
 * `editable` flag on the grid class blocks long clicks until showPanel turns touch back on.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.ScrollSwipeDetector;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ElementFactory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.XScreenPanel;

public class XScreenElementsPanelV2 extends XScreenPanel implements ScrollSwipeDetector.ScrollListener{
	private XScreenAddPanelContentView contentView;
	
	/**
	 * showPanel restores idle to true through setTouchEnabled(true); a vertical scroll start
	 * leaves it true.
	 */
	private boolean idle = true;//如果滚屏的距离是Y方向的，不拦截本面板上的touch事件
	public XScreenElementsPanelV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public XScreenElementsPanelV2(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (ScreenUtils.isNavigationBarVisible(mContext)) {
			setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), ScreenUtils.getNavigationBarHeight(mContext));
		}
		contentView = (XScreenAddPanelContentView) findViewById(R.id.add_panel_content);
	}
		
	@Override
	public boolean dispatchTouchEvent(MotionEvent evt) {
		boolean ret = true;
		// When not idle, every event is consumed and no child gets it. A tab or element
		// highlighted by an earlier press is put back to normal so it does not stay lit after the
		// swipe takes over.
		if(!idle) {
			//correctThe invalid touch on objects's tap.
			if(XScreenAddPanelItemTabView.pressedTab != null) {
				XScreenAddPanelItemTabView.pressedTab.setNormalBackground();
				XScreenAddPanelItemTabView.pressedTab = null;
			}
			//correctThe invalid touch on objects's element.
			if(XScreenPanelElementView.selected != null) {
				XScreenPanelElementView.selected.resetBackground();
				XScreenPanelElementView.selected = null;
			}
		}else {
			ret = super.dispatchTouchEvent(evt);
		}
		return ret;
	}

	/**
	 * Maps an entry's title string resource to an ElementFactory type code. The codes are fixed by
	 * this switch, so a new entry needs its own case. Any unlisted resource id gives null, and
	 * callers must handle that.
	 */
	public XElement createElementData(int strId) {
		XElement element;
		switch(strId) {
		case R.string.xscreen_element_text:
			element = ElementFactory.createElementOfType(0);
			break;
		case R.string.xscreen_element_shape_circle:
			element = ElementFactory.createElementOfType(2);
			break;
		case R.string.xscreen_element_shape_polygon:
			element = ElementFactory.createElementOfType(3);
			break;
		case R.string.xscreen_element_shape_square:
			element = ElementFactory.createElementOfType(4);
			break;
		case R.string.xscreen_element_Image:
			element = ElementFactory.createElementOfType(1);
			break;
		case R.string.xscreen_element_battery_digit:
			element = ElementFactory.createElementOfType(7);
			break;
		case R.string.xscreen_element_battery_circle:
			element = ElementFactory.createElementOfType(6);
			break;
		case R.string.xscreen_element_battery_square:
			element = ElementFactory.createElementOfType(5);
			break;
		case R.string.xscreen_element_time_bundel:
			element = ElementFactory.createElementOfType(8);
			break;
		case R.string.xscreen_element_time_hour:
			element = ElementFactory.createElementOfType(9);
			break;
		case R.string.xscreen_element_time_minute:
			element = ElementFactory.createElementOfType(10);
			break;
		case R.string.xscreen_element_time_ampm:
			element = ElementFactory.createElementOfType(11);
			break;
		case R.string.xscreen_element_time_divider:
			element = ElementFactory.createElementOfType(12);
			break;
		case R.string.xscreen_element_pointer_clock:
			element = ElementFactory.createElementOfType(13);
			break;
		case R.string.xscreen_element_circular_clock:
			element = ElementFactory.createElementOfType(14);
			break;
		case R.string.xscreen_element_date_bundle:
			element = ElementFactory.createElementOfType(15);
			break;
		case R.string.xscreen_element_date_year:
			element = ElementFactory.createElementOfType(16);
			break;
		case R.string.xscreen_element_date_month:
			element = ElementFactory.createElementOfType(17);
			break;
		case R.string.xscreen_element_date_date:
			element = ElementFactory.createElementOfType(18);
			break;
		case R.string.xscreen_element_date_sunday:
			element = ElementFactory.createElementOfType(19);
			break;
		case R.string.xscreen_element_date_week:
			element = ElementFactory.createElementOfType(20);
			break;
		case R.string.xscreen_element_weather_temperature:
			element = ElementFactory.createElementOfType(21);
			break;
		case R.string.xscreen_element_weather_condition:
			element = ElementFactory.createElementOfType(22);
			break;
		case R.string.xscreen_element_weather_icon:
			element = ElementFactory.createElementOfType(23);
			break;
		case R.string.xscreen_element_weather_location:
			element = ElementFactory.createElementOfType(24);
			break;
		case R.string.xscreen_element_weather_windspeed:
			element = ElementFactory.createElementOfType(25);
			break;
		case R.string.xscreen_element_weather_windblows:
			element = ElementFactory.createElementOfType(26);
			break;
		case R.string.xscreen_element_weather_humidity:
			element = ElementFactory.createElementOfType(27);
			break;
		case R.string.xscreen_element_music_play_pause:
			element = ElementFactory.createElementOfType(29);
			break;
		case R.string.xscreen_element_music_artist:
			element = ElementFactory.createElementOfType(30);
			break;
		case R.string.xscreen_element_music_album_photo:
			element = ElementFactory.createElementOfType(31);
			break;
		case R.string.xscreen_element_music_previous:
			element = ElementFactory.createElementOfType(32);
			break;
		case R.string.xscreen_element_music_next:
			element = ElementFactory.createElementOfType(33);
			break;
		case R.string.xscreen_element_music_album:
			element = ElementFactory.createElementOfType(35);
			break;
		case R.string.xscreen_element_music_title:
			element = ElementFactory.createElementOfType(34);
			break;
		default :
			element = null;
		}
		if(element == null) {
			return null;
		}
		return element;
	}
	/**
	 * Makes the panel visible and re-enables touch before the animation starts. `animating` stays
	 * true until contentView runs the end action.
	 */
	public void showPanel(long animationDuration) {
		setVisible(true);
		setShownState(true);
		setTouchEnabled(true);
		animating = true;
		Runnable endAction = new Runnable() {
			@Override
			public void run() {
				animating = false;
			}
		};
		contentView.animateShow(animationDuration, endAction);
	}

	@Override
	public void setShown(boolean isShown) {
		if (!isShown) {
			hidePanel(250);
		} else {
			showPanel(450);
		}
	}
	
	public void hidePanel(long animationDuration) {
		// Only the end action makes the panel INVISIBLE and clears `animating`, so the content
		// stays visible while it slides out.
		setShownState(false);
		animating = true;
		Runnable endAction = new Runnable() {
			@Override
			public void run() {
				setShownState(false);
				setVisibility(View.INVISIBLE);
				animating = false;
			}
		};
		contentView.animateHide(animationDuration, endAction);
	}
	
	@Override
	public void onScrollStart(MotionEvent e, int dir, int ddir) {
		// Resets the drag offset so every swipe is measured from its own start. The first delta is
		// then applied at once.
		mode = 0;
		applyDragDelta(dir, ddir);
		idle = !ScrollSwipeDetector.isHorizontal(dir);
		if(ScrollSwipeDetector.isHorizontal(dir)) {
			setTouchEnabled(false);
		}
	}
	
	/**
	 * `editable` is static, so this setting reaches every grid of elements at once, not only this
	 * panel's. Pending long presses are cancelled on both this view and its content, so a long
	 * click cannot fire in the middle of a swipe.
	 */
	private void setTouchEnabled(boolean enable) {
		idle = enable;
		XScreenPanelV2ElementsContentView.editable = enable;
		if(!enable) {
			cancelLongPress();
			contentView.cancelLongPress();
		}
	}

	@Override
	public void onScroll(MotionEvent e, int dir, int ddir) {
		applyDragDelta(dir, ddir);
	}

	/**
	 * Vertical movement is ignored here. For direction code 4 the offset is clamped to [-w, 0],
	 * and for 8 to [0, w]. Example with w = 600 and dir 4: mode = -150 gives a translation of 600
	 * - 150 = 450. With dir 8, mode = 150 gives a translation of 150. Any direction other than 4
	 * translates by |mode|.
	 */
	private void applyDragDelta(int dir, int ddir) {
		if(ScrollSwipeDetector.isHorizontal(dir)){
			mode += ddir;
			int w = contentView.getWidth();
			if(dir == 4) {
				clampDragOffset(-w, 0);
			}else if(dir == 8) {
				clampDragOffset(0, w);
			}
			
			// The panel is made visible on every horizontal step, so a swipe that starts while it
			// is hidden can slide it in.
			setVisibility(View.VISIBLE);
			int movedDist;
			if(dir == 4) {
				movedDist = contentView.getWidth()-Math.abs(mode);
			}else {
				movedDist = Math.abs(mode);
			}
			
			contentView.setTranslationX(movedDist);
		}
	}
	/**
	 * Applies max first and then min. If min is greater than max, min wins.
	 */
	private void clampDragOffset(int min, int max) {
		if(mode > max) {
			mode = max;
		}
		if(mode < min) {
			mode = min;
		}
	}
	
	@Override
	public void onScrollEnd(MotionEvent e, int dir, int speedX, int speedY) {
		// The threshold is one third of this panel's width, while the clamp uses the content
		// view's width. Example: width 900 gives a threshold of 300. With dir 8 and speedX 0, a
		// distance of 400 shows the panel over 450 ms, and a distance of 100 hides it over 200 ms.
		if(ScrollSwipeDetector.isHorizontal(dir)) {
			int distance = Math.abs(mode);
			int delta = getWidth()/3;
			if(dir == 8) {//show
				// Shows only if there is no fast fling the other way, and the drag went past the
				// threshold or flung fast enough toward showing.
				if(-speedX <= flingVelocity && (distance > delta || speedX > flingVelocity)) {
					showPanel(450);
				}else {
					hidePanel(200);
				}
			}else{
				//hide
				if(speedX <= flingVelocity && (distance > delta || -speedX > flingVelocity)) {
					hidePanel(250);
				}else {
					showPanel(200);
				}
			}
			invalidate();
		}
	}
}
