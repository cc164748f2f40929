/*
 * Draws a horizontal slider in GL (left button, a track filled up to a draggable thumb, right
 * button, and an optional value label above the thumb) and turns touches into an integer value.
 * The thumb's left edge is kept in pixels as currentX and clamped to minX..maxX, or to the
 * narrower pixel range set by setValueRange; getValue and setValue map it linearly onto
 * minValue..maxValue. onTouchEvent picks a touch area on down, then drags, steps on a click, or
 * starts the scrollHandler loop on a long press, and each path clamps, repaints and notifies the
 * listeners. Because sizes come from the drawables, setRange, setTrackSize and applyStyle should
 * run before setValue and setValueRange.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;

import java.math.BigDecimal;

public class GLProgressBarView extends GLFrameLayout {
	
	/**
	 * Track image for the styled mode only (color not -1); it is loaded by applyStyle, so drawing
	 * in that mode needs a positive background id first.
	 */
	private GLDrawable backgroundDrawable;
	private GLDrawable thumbDrawable;
	/**
	 * Holds the last value written by setValue or computed by getValue; every getValue call
	 * overwrites it.
	 */
	private int value;
	private int trackWidth;

	private int barHeight;

	private float maxValue = 100;
	private float minValue = 0;
	/**
	 * 0 shows reduce/add buttons that step the thumb; any other value shows close/checked buttons,
	 * and clicks on those call onStartDrag/onStopDrag instead.
	 */
	private int mode = 0;
	/**
	 * Pixels moved per side-button click or per 10 ms auto-scroll tick; see updateStep and
	 * setStep.
	 */
	private float stepSize = 1;
	private ProgressListener progressListener;
	private TouchListener touchListener;
	/**
	 * Movement allowed on each axis while a held press can still count as a long press; computed
	 * once when the class loads.
	 */
	private static final int touchSlopX = DensityUtils.dpToPx(5.0F);
	private static final int touchSlopY = DensityUtils.dpToPx(5.0F);

	
	/**
	 * Touch rectangles in view coordinates for the track and the two side buttons; their bounds
	 * are filled in onSizeChanged.
	 */
	private Rect restraintRect;
	private int thumbWidth;
	private int thumbHeight;
	private Rect narrowLeftRect;
	private Rect narrowRightRect;
	private int state = 0; // 0 正常 1 暗掉
	private GLDrawable closeDrawable;
	private GLDrawable checkedDrawable;
	private GLDrawable reduceDrawable;
	private GLDrawable addDrawable;
	private int leftButtonWidth;
	private int buttonHeight;
	private int color = -1;
	private int fillColor = -1;
	/**
	 * Thumb's left edge in pixels; the thumb centre, which the bar fill reaches, is currentX +
	 * thumbWidth / 2.
	 */
	private float currentX;
	private float lastX;
	/**
	 * -1 means unset; otherwise these are the pixel bounds from setValueRange and they replace
	 * minX and maxX when clamping.
	 */
	private float rangeStartX = -1;
	private float rangeEndX = -1;
	/**
	 * Gates dispatchDraw: it becomes true after onLayout and false after detaching, so nothing is
	 * drawn before sizes are known.
	 */
	private boolean layoutDone = false;
	private boolean longPressed = false;
	/**
	 * Left-edge limits that put the thumb centre at the track start and end; maxX - minX always
	 * equals trackWidth.
	 */
	private float maxX;
	private float minX;
	private int downX;
	private int downY;
	private long downTime;
	private GLTextView valueText;
	/**
	 * Value-space limits from setValueRange; rangeEnd also blocks onProgressChanged and onTouchUp
	 * for values above it.
	 */
	private float rangeStart = -1;
	private float rangeEnd = -1;
	public static enum TouchArea {none, narrowleft, restraint, narrowright};
	private TouchArea touchArea = TouchArea.none;
	/**
	 * Recorded on down only inside a touch area; isClick measures against them.
	 */
	private int pressX;
	private int pressY;
	private long pressTime;
	/**
	 * Set on up/cancel when the gesture was a click; it makes getValue round to two decimals
	 * before truncating.
	 */
	private boolean floatValue = false;
	private int scrollDirection = 0;
	/**
	 * Auto-scroll loop: each message 0 moves currentX one step (1 left, 2 right), clamps it like
	 * onTouchEvent, notifies the listener and reposts itself after 10 ms until scrollDirection is
	 * 0. The no-argument Handler runs on the looper of the thread that created the view.
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (scrollDirection != 0) {
					lastX = currentX;
					switch (scrollDirection) {
					case 1:
						currentX -= stepSize;
						break;
						
					case 2:
						currentX += stepSize;
						break;
					}
					if (rangeStartX == -1 && currentX <= minX) {
						currentX = minX;
					} else if (rangeStartX != -1 && currentX <= rangeStartX) {
						currentX = rangeStartX;
					} else if (rangeEndX != -1 && currentX >= rangeEndX) {
						currentX = rangeEndX;
					} else if (currentX >= maxX) {
						currentX = maxX;
					}
					if (rangeStartX == -1 && rangeEndX == -1
							|| (currentX >= rangeStartX && currentX <= rangeEndX)) {
						postInvalidate();
					}
					// The label and listener are updated only when the tick moved the thumb, so
					// ticks held at a bound stay silent.
					if (lastX != currentX) {
						if (progressListener != null) {
							int tempValue = getValue();
							if (valueText != null) {
								valueText.setText("" + tempValue);
							}
							if (rangeEnd == -1 || tempValue <= rangeEnd) {
								progressListener.onProgressChanged(GLProgressBarView.this, getProgressRatio(), tempValue);
							}
						}
					}
					sendEmptyMessageDelayed(0, 10);
				} else {
					removeMessages(0);
				}
				break;
			}
		}
		
	};


	public GLProgressBarView(Context context) {
		super(context);
		init();
	}

	public GLProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Sizes are in pixels. This re-derives minX and maxX, but stepSize and any value range are not
	 * recomputed, so updateStep or setStep and setValueRange must follow.
	 */
	public void setTrackSize(int trackWidth, int barHeight) {
		this.trackWidth = trackWidth;
		this.barHeight = barHeight;
		maxX = leftButtonWidth + 10 * 2 + this.trackWidth - thumbWidth / 2;
		minX = leftButtonWidth + 20 - thumbWidth / 2;
	}
	
	/**
	 * setTrackSize and updateStep run before the drawables exist; this still works because maxX -
	 * minX equals trackWidth whatever the drawable sizes are. With range 50..100 the default step
	 * is trackWidth / 50 pixels per unit.
	 */
	public void init() {
		setTrackSize(DensityUtils.dpToPx(125.0F), DensityUtils.dpToPx(2.5f));
		setRange(50, 100);
		updateStep(false);
		loadDrawables();
		initSize();
	}
	
	private void loadDrawables() {
		Resources res = getResources();
		thumbDrawable = GLDrawable.getDrawable(res,
				R.drawable.custom_tools_tuningbar_regulator);
		closeDrawable = GLDrawable.getDrawable(res,
				R.drawable.custom_tools_search_close);
		checkedDrawable = GLDrawable.getDrawable(res,
				R.drawable.xscreen_checkbox_checked);
		reduceDrawable = GLDrawable.getDrawable(res,
				R.drawable.custom_tools_turning_reduce);
		addDrawable = GLDrawable.getDrawable(res,
				R.drawable.custom_tools_turning_add);
	}

	/**
	 * Clears the GL data of the thumb and all four button drawables. It replaces the thumb and the
	 * background only for positive ids, stores the bar colors, resets the thumb to minX through
	 * initSize, then adds a centred value label as a child, which dispatchDraw paints itself above
	 * the thumb.
	 */
	public void applyStyle(int thumbResId, int backgroundResId, int color, int fillColor) {
		if (thumbDrawable != null) {
			thumbDrawable.clear();
		}
		if (closeDrawable != null) {
			closeDrawable.clear();
		}
		if (checkedDrawable != null) {
			checkedDrawable.clear();
		}
		if (reduceDrawable != null) {
			reduceDrawable.clear();
		}
		if (addDrawable != null) {
			addDrawable.clear();
		}
		if (thumbResId > 0) {
			thumbDrawable = GLDrawable.getDrawable(getResources(), thumbResId);
		}
		if (backgroundResId > 0) {
			if (backgroundDrawable != null) {
				backgroundDrawable.clear();
			}
			backgroundDrawable = GLDrawable.getDrawable(getResources(), backgroundResId);
		}
		this.color = color;
		this.fillColor = fillColor;
		initSize();
		valueText = new GLTextView(mContext);
		valueText.setTextColor(this.color);
		valueText.setGravity(Gravity.CENTER);
		valueText.setBackgroundColor(getResources().getColor(
				R.color.xscreen_item_normal));
		addView(valueText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		requestLayout();
	}
	
	/**
	 * Reads the button and thumb sizes from the reduce and thumb drawables, so those must be
	 * loaded. It puts currentX at the minimum position and creates empty touch rectangles for
	 * onSizeChanged to fill.
	 */
	private void initSize() {
		leftButtonWidth = reduceDrawable.getIntrinsicWidth();
		buttonHeight = reduceDrawable.getIntrinsicHeight();
		thumbWidth = thumbDrawable.getIntrinsicWidth();
		thumbHeight = thumbDrawable.getIntrinsicHeight();
		currentX = leftButtonWidth + 10 * 2 - thumbWidth / 2;
		maxX = leftButtonWidth + 10 * 2 + trackWidth - thumbWidth / 2;
		minX = leftButtonWidth + 20 - thumbWidth / 2;

		restraintRect = new Rect();
		narrowLeftRect = new Rect();
		narrowRightRect = new Rect();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (narrowLeftRect == null) {
			narrowLeftRect = new Rect();
		}
		if (restraintRect == null) {
			restraintRect = new Rect();
		}
		if (narrowRightRect == null) {
			narrowRightRect = new Rect();
		}
		// Side-button hit areas are set only in the default style; the track area reaches 10 px
		// into the gap on each side of the track.
		if (color == -1) {
			narrowLeftRect.left = 0;
			narrowLeftRect.top = 0;
			narrowLeftRect.right = leftButtonWidth + 10;
			narrowLeftRect.bottom = buttonHeight;
		}
		
		restraintRect.left = leftButtonWidth + 10;
		restraintRect.top = 0;
		restraintRect.right = leftButtonWidth + 10 * 3 + trackWidth;
		restraintRect.bottom = buttonHeight;
		
		if (color == -1) {
			narrowRightRect.left = leftButtonWidth + 10 * 3 + trackWidth;
			narrowRightRect.top = 0;
			// This right edge equals the width set in onMeasure.
			narrowRightRect.right = (leftButtonWidth + 10 * 2) * 2 + trackWidth;
			narrowRightRect.bottom = buttonHeight;
		}
	}
	
	/**
	 * 设置最小值和最大值。
	 */
	public void setRange(int min, int max) {
		this.minValue = min;
		this.maxValue = max;
	}

	/**
	 * 根据最大值和最小值来更新步长。
	 */
	public void updateStep(boolean percent) {
		// Example: on a 200 px track with range 50..100, false gives 4 px per unit and true gives
		// 2 px per percent.
		if (percent) {
			stepSize = (float) (maxX - minX) / 100;
		} else {
			stepSize = (float) (maxX - minX) / (maxValue - minValue);
		}
	}

	/**
	 * 直接设置步长。
	 */
	public void setStep(boolean percent, int step) {
		// Same bases as updateStep, multiplied by step; for example, percent with step 5 on a 200
		// px track moves 10 px.
		if (percent) {
			// 根据比例来设置步长
			this.stepSize = (float) (maxX - minX) / 100 * step;
		} else {
			// 根据值来设置步长
			this.stepSize = (float) (maxX - minX) / (maxValue - minValue) * step;
		}
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		// super.dispatchDraw is not called, so children are not drawn by the layout; the buttons
		// go first so the bar and thumb paint over them.
		if (layoutDone) {
			drawButtons(canvas);
			drawBar(canvas);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		layoutDone = false;
	}

	private void drawBar(GLCanvas canvas) {
		canvas.save();
		if (color == -1) {
			canvas.setDrawColor(0xFF00FF00);
		} else {
			canvas.setDrawColor(color);
		}
		// The filled part runs from the track start to the thumb centre, in green when no style
		// color is set.
		canvas.fillRect(leftButtonWidth + 10 * 2, (buttonHeight - barHeight) / 2,
				currentX + thumbWidth / 2, (buttonHeight + barHeight) / 2);
		canvas.restore();
		
		canvas.save();
		canvas.translate(currentX, (buttonHeight - thumbHeight) / 2);
		thumbDrawable.draw(canvas);
		if (valueText != null) {
			canvas.save();
			// Centres the label horizontally over the thumb, one thumb height above its top.
			canvas.translate((thumbWidth - valueText.getWidth()) / 2,
					-thumbHeight);
			valueText.draw(canvas);
			canvas.restore();
		}
		canvas.restore();
	}

	private void drawButtons(GLCanvas canvas) {
		// Buttons and the track background are skipped entirely when state is not 0.
		if (state == 0) {
			canvas.save();
			if (color == -1) {
				// 底色
				// left button
				if (mode == 0) {
					reduceDrawable.draw(canvas);
				} else {
					closeDrawable.draw(canvas);
				}
				canvas.setDrawColor(0xFF06323F);
				// Unfilled remainder of the track, drawn from the thumb centre rightwards in a
				// fixed dark color.
				canvas.fillRect(currentX + thumbWidth / 2,
						(buttonHeight - barHeight) / 2, maxX + leftButtonWidth
								- 10 * 2, (buttonHeight + barHeight) / 2);

				// right button
				canvas.translate(leftButtonWidth + 10 * 2 * 2 + trackWidth, 0f);
				if (mode == 0) {
					addDrawable.draw(canvas);
				} else {
					checkedDrawable.draw(canvas);
				}
			} else {
				// Styled mode: the background is drawn at the track start, vertically centred, and
				// the translation is undone before the remainder is filled with fillColor.
				canvas.translate(leftButtonWidth + 10 * 2, (buttonHeight - backgroundDrawable.getIntrinsicHeight()) / 2);
				backgroundDrawable.draw(canvas);
				canvas.translate(-leftButtonWidth - 10 * 2, - (buttonHeight - backgroundDrawable.getIntrinsicHeight()) / 2);
				canvas.setDrawColor(fillColor);
				canvas.fillRect(currentX + thumbWidth / 2,
						(buttonHeight - barHeight) / 2, maxX + leftButtonWidth
								- 10 * 2, (buttonHeight + barHeight) / 2);
			}
			canvas.restore();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutDone = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super measures the children, which gives the value label the width used for centring it.
		// The view's own size is then fixed at the track plus two button-and-gap widths, by the
		// button height.
		setMeasuredDimension(trackWidth + (leftButtonWidth + 10 * 2) * 2,
				buttonHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		boolean triggerEvent = false;
		boolean touchEnd = false;
		// This snapshot lets the end of the method tell whether this event moved the thumb.
		lastX = currentX;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			downTime = System.currentTimeMillis();
			floatValue = false;
			// A down outside every area keeps the previous touchArea, which up and cancel reset to
			// none.
			if (narrowLeftRect.contains(x, y)) {
				touchArea = TouchArea.narrowleft;
			} else if (restraintRect.contains(x, y)) {
				touchArea = TouchArea.restraint;
			} else if (narrowRightRect.contains(x, y)) {
				touchArea = TouchArea.narrowright;
			}
			if (touchArea != TouchArea.none) {
				pressTime = System.currentTimeMillis();
				pressX = x;
				pressY = y;
			}
			if (touchListener != null) {
				touchListener.onTouchDown(this, getValue());
			}
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollDirection = 0;
			longPressed = false;
			touchEnd = true;
			// A click is an up within 250 ms and 10 px of the down point. In mode 0, side clicks
			// move one step and a track click jumps the thumb's left edge to the touch x.
			floatValue = isClick(x, y);
			if (floatValue) {
				if (touchArea == TouchArea.narrowleft) {
					if (mode == 0) {
						currentX -= stepSize;
					} else if (progressListener != null) {
						progressListener.onStartDrag(this);
						triggerEvent = true;
					}
				} else if (touchArea == TouchArea.narrowright) {
					if (mode == 0) {
						currentX += stepSize;
					} else if (progressListener != null) {
						progressListener.onStopDrag(this);
						triggerEvent = true;
					}
				} else if (touchArea == TouchArea.restraint) {
					currentX = x;
				}
			}
			// Lower bound is rangeStartX if set, else minX; upper bound is rangeEndX if set, else
			// maxX.
			if (rangeStartX == -1 && currentX <= minX) {
				currentX = minX;
			} else if (rangeStartX != -1 && currentX <= rangeStartX) {
				currentX = rangeStartX;
			} else if (rangeEndX != -1 && currentX >= rangeEndX) {
				currentX = rangeEndX;
			} else if (currentX >= maxX) {
				currentX = maxX;
			}
			if (rangeStartX == -1 && rangeEndX == -1
					|| (currentX >= rangeStartX && currentX <= rangeEndX)) {
				// 当触点在有效范围内，或没有设置有效范围时，才重绘。
				postInvalidate();
			}
			pressX = 0;
			touchArea = TouchArea.none;
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Only touches that started on the track follow the finger. A held side button waits
			// for isLongPress, which is checked only while move events arrive.
			if (touchArea == TouchArea.restraint) {
				currentX = x;
				if (rangeStartX == -1 && currentX <= minX) {
					currentX = minX;
				} else if (rangeStartX != -1 && currentX <= rangeStartX) {
					currentX = rangeStartX;
				} else if (rangeEndX != -1 && currentX >= rangeEndX) {
					currentX = rangeEndX;
				} else if (currentX >= maxX) {
					currentX = maxX;
				}
				if (rangeStartX == -1 && rangeEndX == -1
						|| (currentX >= rangeStartX && currentX <= rangeEndX)) {
					// 当触点在有效范围内，或没有设置有效范围时，才重绘。
					postInvalidate();
				}
			} else if (!longPressed) {
				longPressed = isLongPress(downX, downY, x, y, downTime, System.currentTimeMillis(), 500);
				if (longPressed) {
					startAutoScroll();
				}
			}
			break;
		}
		// onProgressChanged fires only when the thumb moved and the value is at or below rangeEnd;
		// the label is updated only when a progress listener is set.
		int tempValue = getValue();
		if (lastX != currentX) {
			if (!triggerEvent && progressListener != null) {
				if (valueText != null) {
					valueText.setText("" + tempValue);
				}
				if (rangeEnd == -1 || tempValue <= rangeEnd) {
					progressListener.onProgressChanged(this, getProgressRatio(), tempValue);
				}
			}
		}
		// onTouchUp is skipped when the final value exceeds rangeEnd.
		if (touchEnd && touchListener != null) {
			if (rangeEnd != -1 && tempValue > rangeEnd) {
				return true;
			}
			touchListener.onTouchUp(this, tempValue);
		}
		return true;
	}
	
	/**
	 * Compares against the press time and position recorded by a down inside a touch area.
	 */
	private boolean isClick(int x, int y) {
		if (System.currentTimeMillis() - pressTime < 250 && distance(pressX, pressY, x, y) < 10) {
			return true;
		}
		return false;
	}
	
	private float distance(float x1, float y1, float x2, float y2) {
		float xs = (x1 - x2) * (x1 - x2);
		float ys = (y1 - y2) * (y1 - y2);
		return (float) Math.sqrt(xs + ys);
	}
	
	/**
	 * 0 at minX and 1 at maxX; for example, currentX = minX + 50 on a 200 px track gives 0.25,
	 * which getValue maps to 62 for range 50..100.
	 */
	public float getProgressRatio() {
		return (currentX - minX) / (maxX - minX);
	}
	
	/**
	 * 设置滑动块的值和文本值
	 */
	public void setValue(int value) {
		// Out-of-range values are ignored. This inverts getProgressRatio: 75 in 50..100 puts
		// currentX at minX + trackWidth / 2. No listener is notified.
		if(value > maxValue || value < minValue) {
			return;
		}
		this.value = value;
		currentX = ((float) (this.value - minValue) / (maxValue - minValue))
				* (maxX - minX) + minX;
		if (valueText != null) {
			valueText.setText("" + value);
		}
		postInvalidate();
	}

	/**
	 * 获得滑动块的值
	 */
	public int getValue() {
		// By default the result is truncated toward zero; after a click it is first rounded
		// half-up to two decimals, so 72.996 yields 73 instead of 72.
		if (floatValue == false) {
			value = (int) (getProgressRatio() * (maxValue - minValue) + minValue);
		} else {
			BigDecimal b;
			try {
				b = new BigDecimal(getProgressRatio() * (maxValue - minValue) + minValue);
				b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
			} catch (Exception e) {
				b = new BigDecimal(1.0f * (maxValue - minValue) + minValue);
				b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			value = b.intValue();
		}
		return value;
	}

	public void setValueRange(float rangeStart, float rangeEnd) {
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		// Uses the same linear mapping as setValue with the current sizes and range. For example,
		// 60..90 on 50..100 with a 200 px track gives minX + 40 and minX + 160.
		rangeStartX = (((float) rangeStart - minValue) * (maxX - minX))
				/ (maxValue - minValue) + minX;
		rangeEndX = (((float) rangeEnd - minValue) * (maxX - minX))
				/ (maxValue - minValue) + minX;

	}
	
	@Override
	public void cleanup() {
		super.cleanup();
		if (thumbDrawable != null) {
			thumbDrawable.clear();
			thumbDrawable = null;
		}
		if (closeDrawable != null) {
			closeDrawable.clear();
			closeDrawable = null;
		}
		if (checkedDrawable != null) {
			checkedDrawable.clear();
			checkedDrawable = null;
		}
		if (reduceDrawable != null) {
			reduceDrawable.clear();
			reduceDrawable = null;
		}
		if (addDrawable != null) {
			addDrawable.clear();
			addDrawable = null;
		}
		if (backgroundDrawable != null) {
			backgroundDrawable.clear();
			backgroundDrawable = null;
		}
		// The touch rectangles and progress listener are dropped; touchListener stays set.
		restraintRect = null;
		narrowLeftRect = null;
		narrowRightRect = null;
		progressListener = null;
	}

	public static interface ProgressListener {

		void onStartDrag(GLView view);
		
		/**
		 * 进度改变时，回调当前进度和进度比例
		 */
		void onProgressChanged(GLView view, float progressRatio, int progress);

		void onStopDrag(GLView view);
	}

	public static interface TouchListener {

		void onTouchDown(GLView view, int progress);

		void onTouchUp(GLView view, int progress);
	}

	/**
	 * 设置进度改变监听
	 * 
	 * @param progressListener
	 */
	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}
	
	public void setTouchListener(TouchListener listener) {
		this.touchListener = listener;
	}
	
	/**
	 * Direction is set only in mode 0 for a side area; otherwise the posted message finds
	 * scrollDirection 0 and the loop ends at once.
	 */
	private void startAutoScroll() {
		if (touchArea == TouchArea.narrowleft) {
			if (mode == 0) {
				scrollDirection = 1;
			}
		} else if (touchArea == TouchArea.narrowright) {
			if (mode == 0) {
				scrollDirection = 2;
			}
		}
		scrollHandler.sendEmptyMessageDelayed(0, 10);
	}
	
	private boolean isLongPress(float fromX, float fromY, float toX,
			float toY, long fromTime, long toTime, long duration) {
		float absDistanceX = Math.abs(toX - fromX);
		float absDistanceY = Math.abs(toY - fromY);
		long timeInterval = toTime - fromTime;
		// True when the finger stayed within the slop on both axes for at least duration
		// milliseconds.
		if (absDistanceX <= touchSlopX && absDistanceY <= touchSlopY && timeInterval >= duration) {
			return true;
		}
		return false;
	}
}
