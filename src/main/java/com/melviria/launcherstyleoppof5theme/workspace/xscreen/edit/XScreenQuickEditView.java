/*
 * Draws the edit frame around one selected screen element and turns drags on it into resize,
 * rotate or move callbacks. initViews builds four child images: the frame, an anchor marker, a
 * resize rod and a rotate handle. onLayout places them from the element's alignment, leaves a
 * strip on the left or right for the rotate handle, and takes the angle and pivot that
 * dispatchDraw uses to turn all children together. dispatchTouchEvent picks one mode on
 * ACTION_DOWN by hit-testing the rod, then the rotate handle, and reports deltas to the
 * QuickEditListener until UP or CANCEL. setItem must come before layout or touch, because
 * item.alignment is read there without a null check.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLImageView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

/**
 * 屏幕编辑中快速编辑模块（选中单个element后出现的效果）
 * 
 */
public class XScreenQuickEditView extends GLViewGroup {

	// ==========================
	// Inset
	private int getBaseInset() {
		// This is the base margin on every side, 15 dp in pixels. The side that holds the rotate
		// handle adds rotateWidth: at density 3 with rotateWidth 40, the left inset is 85 for
		// alignments 2, 3 and 4 and 45 otherwise.
		return DensityUtils.dpToPx(15f);
	}

	/**
	 * Together with getRightInset this gives the smallest width a resize may leave the view in
	 * dispatchTouchEvent.
	 */
	public int getLeftInset() {
		return getBaseInset() + (isRotateOnLeft() ? rotateWidth : 0);
	}

	public int getTopInset() {
		return getBaseInset();
	}

	public int getRightInset() {
		return getBaseInset() + (isRotateOnLeft() ? 0 : rotateWidth);
	}

	public int getBottomInset() {
		return getBaseInset();
	}

	/**
	 * These are the same alignments for which mirrorX inverts horizontal drags; a null item counts
	 * as right.
	 */
	private boolean isRotateOnLeft() {
		return item != null
				&& (2 == item.alignment || 3 == item.alignment || 4 == item.alignment);
	}

	// ==========================

	private GLImageView resizeImage;
	private GLImageView rotateImage;
	private GLImageView rodImage;
	private GLImageView cornerImage;

	/** 对齐方式，取值对应角标位置：0左上 1上中 2右上 3右 4右下 5下中 6左下 7左 8居中 */
	private XElement item;

	/**
	 * Reference point for the next MOVE delta. It holds raw screen coordinates for move and
	 * rotate, and the point returned by item.rotatePoint for resize. During a resize it advances
	 * only by the change actually applied.
	 */
	private float touchX, touchY;
	/**
	 * Raw screen point of ACTION_DOWN, kept fixed for the whole gesture to test whether the finger
	 * has left the click slop.
	 */
	private float downX, downY;

	/**
	 * Mode chosen on ACTION_DOWN; both false means the body is being moved. They are reset only on
	 * the next down, so UP and CANCEL still see the mode of the gesture that just ended.
	 */
	private boolean resizing = false;
	private boolean rotating = false;

	private QuickEditListener listener;

	/**
	 * While true, onLayout keeps savedAngle and the saved pivot instead of reading them from item.
	 */
	private boolean frozen = false;

	/**
	 * Pivot captured by freeze(), in this view's coordinates.
	 */
	private int savedRestPivotX;

	private int savedRestPivotY;

	/** 整体旋转角度 */
	private int angle;
	/** 整体中心X坐标（旋转坐标系中）*/
	private int pivotX;
	/** 整体中心Y坐标（旋转坐标系中）*/
	private int pivotY;

	private int resizeWidth;

	private int resizeHeight;

	private int cornerWidth;

	private int cornerHeight;

	private int rotateWidth;

	private int rotateHeight;

	private int rodHeight;

	private int rodWidth;

	/**
	 * Angle used while frozen; it is set on its own through setSavedAngle, not by freeze().
	 */
	private int savedAngle = 0;

	/**
	 * When true, dispatchTouchEvent returns false at once without changing any gesture state.
	 */
	private boolean touchDisabled = false;

	/**
	 * True from ACTION_DOWN until the finger moves more than half the touch slop. While it is set,
	 * MOVE sends no callbacks, and UP performs a click.
	 */
	private boolean pendingClick = false;

	/** 快速编辑动作的回调 */
	public interface QuickEditListener {

		/**
		 * 拖动边，调整大小
		 * 
		 * @param dw
		 *            宽度调整距离
		 * @param dh
		 *            高度调整距离
		 */
		void onResize(float dw, float dh);

		/**
         * 拖动中间太阳，进行旋转
		 * 
		 * @param angle
		 *            角度
		 */
		void onRotate(float angle);

		/**
		 * 拖动整体，进行移动
		 * 
		 * @param dx
		 *            移动距离
		 * @param dy
		 *            移动距离
		 */
		void onMove(float dx, float dy);

        /**
         * 按下中间太阳
         */
        void onRotatePress();

        /**
         * 松手中间太阳
         */
        void onRotateRelease(boolean cancel);

		/**
         * 按下最右下角的capable
		 */
		void onResizePress();

		/**
         * 松手最右下角的capable
		 */
		void onResizeRelease(boolean cancel);

		/**
		 * 按下主体（既不是调整大小的拖杆，也不是旋转图标）时执行此函数
		 */
		void onBodyPress();

		/**
		 * 释放主体
		 */
		void onBodyRelease(boolean cancel);
	}

	public XScreenQuickEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public XScreenQuickEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public XScreenQuickEditView(Context context) {
		super(context);
		initViews();
	}
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Handle sizes come from the drawables' intrinsic sizes and feed onMeasure, onLayout and the
	 * insets. The rod and rotate handle must stay FlippedImageView and the marker
	 * RotatedImageView, because onLayout casts them to those types.
	 */
	private void initViews() {
		Drawable drawable = getResources().getDrawable(R.drawable.xscreen_quickedit_resize);
        // 背景的边框
		resizeWidth = drawable.getIntrinsicWidth();
		resizeHeight = drawable.getIntrinsicHeight();
		resizeImage = new GLImageView(mContext);
		resizeImage.setBackgroundDrawable(drawable);
		addView(resizeImage);

        // 图标区域：四个角中的tab
		drawable = getResources().getDrawable(R.drawable.xscreen_quickedit_resize_corner);
		cornerWidth = drawable.getIntrinsicWidth();
		cornerHeight = drawable.getIntrinsicHeight();
		cornerImage = new RotatedImageView(mContext);
		cornerImage.setImageDrawable(drawable);
		addView(cornerImage);

        // 最右下角的capable
		drawable = getResources().getDrawable(R.drawable.xscreen_quickedit_resize_control_rod);
		rodWidth = drawable.getIntrinsicWidth();
		rodHeight = drawable.getIntrinsicHeight();
		rodImage = new FlippedImageView(mContext);
		rodImage.setImageDrawable(drawable);
		addView(rodImage);

        // 中间的小太阳
		drawable = getResources().getDrawable(R.drawable.xscreen_quickedit_rotate);
		rotateWidth = drawable.getIntrinsicWidth();
		rotateHeight = drawable.getIntrinsicHeight();
		rotateImage = new FlippedImageView(mContext);
		rotateImage.setImageDrawable(drawable);
		addView(rotateImage);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the frame takes this view's specs; each handle gets its drawable's pixel size, and
		// onLayout sets all final bounds explicitly.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		resizeImage.measure(widthMeasureSpec, heightMeasureSpec);
		cornerImage.measure(cornerWidth, cornerWidth);
		rodImage.measure(rodWidth, rodHeight);
		rotateImage.measure(rotateWidth, rotateHeight);
	}

	
    // layout按照alignment来确定四个图标的位置
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

        int width = r - l;
        int height = b - t;

		// translate is the frame's left edge and width becomes its right edge. Example with a 300
		// px view and rotateWidth 40: rotate on the left gives frame 40..300 with the handle at
		// 0..40; otherwise the frame is 0..260 with the handle at 260..300.
		int translate = 0;

        // 找到rod的translatex起点
        if (isRotateOnLeft()) {
            translate += rotateWidth;
        } else {
            width -= rotateWidth;
        }

        // 背景，尺寸不变
		resizeImage.layout(translate, 0, width, height);

		// The rod goes to the frame corner opposite the anchor: bottom-left for 2 and 3, top-left
		// for 4, top-right for 5 and 6, and bottom-right for 0, 1, 7 and 8. It is flipped for 2,
		// 3, 5 and 6.
		if (2 == item.alignment || 3 == item.alignment) {
            rodImage.layout(translate, height - rodHeight, translate + rodWidth, height);
			((FlippedImageView) rodImage).setFlipped(true);
		} else if (4 == item.alignment) {
            rodImage.layout(translate, 0, translate + rodWidth, 0 + rodHeight);
			((FlippedImageView) rodImage).setFlipped(false);
		} else if ((5 == item.alignment) || (6 == item.alignment)) {
            rodImage.layout(width - rodWidth, 0, width, 0 + rodHeight);
			((FlippedImageView) rodImage).setFlipped(true);
		} else {
            rodImage.layout(width - rodWidth, height - rodHeight, width, height);
			((FlippedImageView) rodImage).setFlipped(false);
		}

        // 确定旋转指示器的位置
		if (isRotateOnLeft()) {
			// The handle is centred vertically on the full view height inside the strip reserved
			// above, and mirrored only on the right side.
			rotateImage.layout(0, (getHeight() - rotateHeight) / 2 + 0,
					0 + rotateWidth, (getHeight() + rotateHeight) / 2 + 0);
			((FlippedImageView) rotateImage).setFlipped(false);
		} else {
            rotateImage.layout(width, (getHeight() - rotateHeight) / 2 + 0,
                    width + rotateWidth, (getHeight() + rotateHeight) / 2 + 0);
			((FlippedImageView) rotateImage).setFlipped(true);
		}

		// 按照对齐标记，确定四个角tab和中间圆点的位置
		if (item.alignment == 0) {
			// The marker shows the anchor: the corner image at corners, the side image on edges
			// and the point image at the centre, turned in 90 degree steps. A drawable is set on
			// every layout because the image depends on alignment.
			Drawable drawable = getResources()
					.getDrawable(
							R.drawable.xscreen_quickedit_resize_corner);
			cornerImage.setImageDrawable(drawable);
            cornerImage.layout(translate, 0, translate + cornerWidth, 0 + cornerHeight);
			((RotatedImageView) cornerImage).setAngle(0);
		} else if (1 == item.alignment) {
			Drawable drawable = getResources()
					.getDrawable(
							R.drawable.xscreen_quickedit_resize_side);
			cornerImage.setImageDrawable(drawable);
            // This centres the marker within the frame span translate..width. With translate 40,
            // width 300 and cornerWidth 20, the marker spans 160..180, centred on 170, the middle
            // of 40..300.
            cornerImage.layout((width - translate - cornerWidth) / 2 + translate, 0, (width - translate + cornerWidth) / 2 + translate, 0 + cornerHeight);
			((RotatedImageView) cornerImage).setAngle(90);
		} else if (2 == item.alignment) {
			Drawable drawable = getResources()
					.getDrawable(
							R.drawable.xscreen_quickedit_resize_corner);
			cornerImage.setImageDrawable(drawable);
            cornerImage.layout(width - cornerWidth, 0, width, 0 + cornerHeight);
			((RotatedImageView) cornerImage).setAngle(90);
		} else if (3 == item.alignment) {
			Drawable drawable = getResources()
					.getDrawable(
							R.drawable.xscreen_quickedit_resize_side);
			cornerImage.setImageDrawable(drawable);
            cornerImage.layout(width - cornerWidth, (height - 0 - cornerHeight) / 2 + 0, width, (height - 0 + cornerHeight) / 2 + 0);
			((RotatedImageView) cornerImage).setAngle(180);
		} else if (4 == item.alignment) {
			Drawable drawable = getResources()
					.getDrawable(
							R.drawable.xscreen_quickedit_resize_corner);
			cornerImage.setImageDrawable(drawable);
            cornerImage.layout(width - cornerWidth, height - cornerHeight, width, height);
			((RotatedImageView) cornerImage).setAngle(180);
		} else if (5 == item.alignment) {
			Drawable drawable = getResources()
					.getDrawable(
							R.drawable.xscreen_quickedit_resize_side);
			cornerImage.setImageDrawable(drawable);
            cornerImage.layout((width - translate - cornerWidth) / 2 + translate, height - cornerHeight, (width - translate + cornerWidth) / 2 + translate, height);
			((RotatedImageView) cornerImage).setAngle(270);
		} else if (6 == item.alignment) {
			Drawable drawable = getResources()
					.getDrawable(
							R.drawable.xscreen_quickedit_resize_corner);
			cornerImage.setImageDrawable(drawable);
			((RotatedImageView) cornerImage).setAngle(270);
            cornerImage.layout(translate, height - cornerHeight, translate + cornerWidth, height);
		} else if (7 == item.alignment) {
			Drawable drawable = getResources()
					.getDrawable(
							R.drawable.xscreen_quickedit_resize_side);
			cornerImage.setImageDrawable(drawable);
            cornerImage.layout(translate, (height - 0 - cornerHeight) / 2 + 0, translate + cornerWidth, (height - 0 + cornerHeight) / 2 + 0);
			((RotatedImageView) cornerImage).setAngle(0);
		} else if (8 == item.alignment) {
			Drawable drawable = getResources()
					.getDrawable(
							R.drawable.xscreen_quickedit_resize_point);
			cornerImage.setImageDrawable(drawable);
            cornerImage.layout((width - translate - cornerWidth) / 2 + translate, (height - 0 - cornerHeight) / 2 + 0, (width - translate + cornerWidth) / 2 + translate, (height - 0 + cornerHeight) / 2 + 0);
		}

		// Hosted views show only the frame. With rod and rotate handle invisible, the visibility
		// checks in dispatchTouchEvent send every press to the body, so such items can only be
		// moved.
		if (item instanceof HostedViewInfo) {
			rodImage.setVisibility(View.INVISIBLE);
			cornerImage.setVisibility(View.INVISIBLE);
			rotateImage.setVisibility(View.INVISIBLE);
		} else {
			rodImage.setVisibility(View.VISIBLE);
			cornerImage.setVisibility(View.VISIBLE);
			rotateImage.setVisibility(View.VISIBLE);
			resizeImage.setVisibility(View.VISIBLE);
		}

		// The pivot is kept relative to this view, hence item.centerX and centerY minus getLeft
		// and getTop. While frozen, the snapshot from freeze() and savedAngle are used instead.
		if (frozen) {
			angle = savedAngle;
			pivotX = savedRestPivotX;
			pivotY = savedRestPivotY;
		} else {
			angle = item.rotation;
			pivotX = item.centerX - getLeft();
			pivotY = item.centerY - getTop();
		}
	}

	/** 设置快速编辑，动作所对应的回调 */
	public void setQuickEditListener(QuickEditListener l) {
		listener = l;
	}

	public void setItem(XElement element) {
		item = element;
	}

	/**
	 * Snapshots the pivot from the latest layout; also call setSavedAngle, since the angle is not
	 * captured here.
	 */
	public void freeze() {
		frozen = true;
		savedRestPivotX = pivotX;
		savedRestPivotY = pivotY;
	}

	public void setSavedAngle(int savedAngle) {
		this.savedAngle = savedAngle;
	}

	/**
	 * Only clears the flag; angle and pivot are read from item again at the next layout.
	 */
	public void unfreeze() {
		frozen = false;
	}

	/** 触摸分发，已经添加分类监听 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (touchDisabled) {
			return false;
		}

		// 触摸点的原始位置
		float touchRawX = event.getRawX();
		// Raw screen coordinates keep deltas independent of where this view sits, even if
		// callbacks move or resize it mid-gesture.
		float touchRawY = event.getRawY();

		// DOWN, MOVE, UP and CANCEL are all consumed here; any other action, such as a second
		// pointer, goes to super.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
		case MotionEvent.ACTION_DOWN:
			touchX = touchRawX;
			touchY = touchRawY;
			downX = touchX;
			downY = touchY;

			// The rod is hit-tested before the rotate handle, so a press where they overlap
			// resizes. The local event point is tested against each child's transformed bounds.
			if (rodImage.getVisibility() == VISIBLE
					&& isTransformedTouchPointInView(event.getX(),
							event.getY(), rodImage, null)) {
				resizing = true;
				rotating = false;
				// For resize, the reference becomes item.rotatePoint of the raw point. MOVE
				// converts each new point the same way, so both ends of every delta come from the
				// same conversion.
				float[] touchPoint = item.rotatePoint(touchRawX, touchRawY);
				touchX = touchPoint[0];
				touchY = touchPoint[1];
				if (listener != null) {
					listener.onResizePress();
				}
			} else if (rotateImage.getVisibility() == VISIBLE
					&& isTransformedTouchPointInView(event.getX(),
							event.getY(), rotateImage, null)) {
				resizing = false;
				rotating = true;
				if (listener != null) {
					listener.onRotatePress();
				}
			} else {
				resizing = false;
				rotating = false;
				if (listener != null) {
					listener.onBodyPress();
				}
			}
			
			// This is set for every mode, so tapping a handle without moving also performs a click
			// on UP.
			pendingClick = true;

			return true;

		case MotionEvent.ACTION_MOVE:
			// Example: with a touch slop of 16 px, a drift of more than 8 px on either axis from
			// the down point ends the pending click. Once cleared, it stays cleared for the rest
			// of the gesture.
			if (pendingClick) {
				if (Math.abs(touchRawX - downX) > getTouchSlop() / 2 
						|| Math.abs(touchRawY - downY) > getTouchSlop() / 2) {
					pendingClick = false;
				}
			}

			if (!pendingClick) {
				if (resizing) {
					float newX = touchRawX;
					float newY = touchRawY;
					float[] touchPoint = item.rotatePoint(newX, newY);
					float dw = mirrorX(touchPoint[0] - touchX);
					float dh = mirrorY(touchPoint[1] - touchY);
					// With aspect kept, the smaller relative change wins and both axes follow it
					// in this view's proportions, negative if either delta shrinks. Example: a 200
					// x 100 view with dw 30 and dh 5 gives ratios 0.15 and 0.05, so dw becomes 10
					// and dh 5; with dh -5 they become -10 and -5.
					if (item.keepAspect) {
						float aspect = Math.min(Math.abs(dw) / getWidth(),
								Math.abs(dh) / getHeight());
						if (dw < 0 || dh < 0) {
							dw = -getWidth() * aspect;
							dh = -getHeight() * aspect;
						} else {
							dw = getWidth() * aspect;
							dh = getHeight() * aspect;
						}
					}

					boolean respond = false;

					// The new size, after scaleX and scaleY doubling for centred anchors, must
					// stay at least the sum of the opposite insets. With aspect kept, both axes
					// pass or fail together; otherwise each axis is checked alone, and growth
					// always passes.
					if (item.keepAspect) {
						if (getWidth() + scaleX(dw) < getLeftInset()
								+ getRightInset()
								|| getHeight() + scaleY(dh) < getTopInset()
										+ getBottomInset()) {
							dw = 0;
							dh = 0;
						} else {
							// mirrorX undoes its own negation, so the reference moves by exactly
							// the finger movement that was applied. A rejected part leaves touchX
							// in place and keeps adding up until a later move passes the check.
							touchX += mirrorX(dw);
							touchY += mirrorY(dh);
							respond = true;
						}
					} else {
						if ((dw >= 0 || getWidth() + scaleX(dw) >= getLeftInset()
								+ getRightInset())) {
									touchX += mirrorX(dw);
									respond = true;
								} else {
									dw = 0;
								}

						if ((dh >= 0 || getHeight() + scaleY(dh) >= getTopInset()
								+ getBottomInset())) {
									touchY += mirrorY(dh);
									respond = true;
								} else {
									dh = 0;
								}
					}

					if (respond && listener != null) {
						// The listener gets the scaled change: with alignment 8, a 10 px drag
						// right reports dw 20.
						listener.onResize(scaleX(dw), scaleY(dh));
					}
				} else if (rotating) {
					// k1 and k2 are the slopes from the item centre to the previous and current
					// touch points; the formula gives the angle between those lines in degrees.
					// Example: k1 0 and k2 1 give atan(1), which is 45 degrees.
					float k1 = (touchY - item.centerY)
							/ (touchX - item.centerX);
					float k2 = (touchRawY - item.centerY)
							/ (touchRawX - item.centerX);
					float a = (float) (180 / Math.PI * Math
							.atan((k2 - k1) / (1 + k1 * k2)));
					// Turns of one degree or less are not reported and leave the reference
					// unchanged, so slow drags add up until they pass one degree.
					if ((a > 1) || (a < -1)) {
						touchX = touchRawX;
						touchY = touchRawY;
						if (listener != null) {
							listener.onRotate(a);
						}
					}
				} else {
					// Moves report the raw delta since the previous MOVE, and the reference
					// advances every time.
					float dx = touchRawX - touchX;
					float dy = touchRawY - touchY;
					touchX = touchRawX;
					touchY = touchRawY;
					if (listener != null) {
						listener.onMove(dx, dy);
					}
				}
			}

			return true;

		case MotionEvent.ACTION_UP:
			// The press callback sent on DOWN is matched here by a release with cancel false, and
			// on ACTION_CANCEL by one with cancel true.
			if (resizing) {
				if (listener != null) {
					listener.onResizeRelease(false);
				}
			} else if (rotating) {
				if (listener != null) {
					listener.onRotateRelease(false);
				}
			} else {
				if (listener != null) {
					listener.onBodyRelease(false);
				}
			}

			// A click fires only if the finger stayed within half the slop; CANCEL below clears
			// the flag without clicking.
			if (pendingClick) {
				performClick();
			}
			pendingClick = false;

			return true;

		case MotionEvent.ACTION_CANCEL:
			if (resizing) {
				if (listener != null) {
					listener.onResizeRelease(true);
				}
			} else if (rotating) {
				if (listener != null) {
					listener.onRotateRelease(true);
				}
			} else {
				if (listener != null) {
					listener.onBodyRelease(true);
				}
			}

			pendingClick = false;

			return true;
		}

		return super.dispatchTouchEvent(event);
	}

	/** 返回值在镜像中需要修正 */
	private float mirrorX(float dw) {
		// Negates horizontal deltas for alignments 2, 3 and 4, whose rod sits on the left edge, so
		// dragging it left counts as growing.
		if (2 == item.alignment
				|| 3 == item.alignment) {
			dw = -dw;
		} else if (4 == item.alignment) {
			dw = -dw;
		}

		return dw;
	}

	/**
	 * Negates vertical deltas for 4, 5 and 6, whose rod sits on the top edge, so dragging it up
	 * counts as growing.
	 */
	private float mirrorY(float dh) {
		if (2 == item.alignment
				|| 3 == item.alignment) {
			return dh;
		} else if (4 == item.alignment) {
			dh = -dh;
		} else if (5 == item.alignment
				|| 6 == item.alignment) {
			dh = -dh;
		}

		return dh;
	}

	// 居中对齐的方向上，尺寸变化加倍
	private float scaleX(float dw) {
		// Example: alignment 1, 5 or 8 turns a 10 px width change into 20; scaleY does the same
		// for 3, 7 and 8.
		if (5 == item.alignment
				|| 8 == item.alignment
				|| 1 == item.alignment) {
			dw = 2 * dw;
		}

		return dw;
	}

	private float scaleY(float dh) {
		if (3 == item.alignment
				|| 8 == item.alignment
				|| 7 == item.alignment) {
			dh = 2 * dh;
		}

		return dh;
	}

	/** 重写，改为rotate坐标系（外层框架旋转，内嵌的编辑项不变动） */
	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		// Rotates all children together about the pivot from onLayout. save and restore keep the
		// rotation from reaching anything drawn after this view.
		canvas.save();
		if (angle > 0) {
			canvas.rotate(angle, pivotX, pivotY);
		}
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	/**
	 * 设置屏幕编辑中快速编辑模块的可touch属性
	 * 
	 * @param touchDisabled
	 *            the touchDisabled to set
	 */
	public void setTouchDisabled(boolean touchDisabled) {
		this.touchDisabled = touchDisabled;
	}

	/** 旋转图标 */
	class RotatedImageView extends GLImageView {

		/** 旋转角度 */
		private int angle = 0;

		/**
		 * 构造
		 * 
		 * @param context
		 *            Context
		 */
		public RotatedImageView(Context context) {
			super(context);
		}

		/**
		 * 设置旋转角度
		 * 
		 * @param angle
		 *            旋转角度
		 */
		public void setAngle(int angle) {
			this.angle = angle;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.go.gl.widget.GLImageView#draw(com.go.gl.graphics.GLCanvas)
		 */
		@SuppressLint("WrongCall")
		@Override
		public void draw(GLCanvas canvas) {
			// Translating to the centre, rotating and translating back turns the image about its
			// own centre rather than its top-left corner; angle 0 skips the extra canvas work.
			if (angle != 0) {
				canvas.save();
				canvas.translate(getWidth() / 2, getHeight() / 2);
				canvas.rotate(angle);
				canvas.translate(-getWidth() / 2, -getHeight() / 2);
				super.draw(canvas);
				canvas.restore();
			} else {
				super.draw(canvas);
			}
		}
	}

	/** 反转的图标 */
	class FlippedImageView extends GLImageView {

		/** 是否反转 */
		private boolean flipped = true;

		/**
		 * 构造
		 * 
		 * @param context
		 *            Context
		 */
		public FlippedImageView(Context context) {
			super(context);
		}

		/**
		 * 设置反转
		 * 
		 * @param flipped
		 *            true表示反转
		 */
		public void setFlipped(boolean flipped) {
			this.flipped = flipped;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.go.gl.widget.GLImageView#draw(com.go.gl.graphics.GLCanvas)
		 */
		@SuppressLint("WrongCall")
		@Override
		public void draw(GLCanvas canvas) {
			// Rotating 180 degrees about the Y axis mirrors the image horizontally. Face culling
			// is turned off while drawing so the mirrored, back-facing image is not discarded,
			// then turned on again. flipped stays true until onLayout sets it.
			if (flipped) {
				canvas.save();
				canvas.setCullFaceEnabled(false);
				canvas.translate(getWidth() / 2, -getHeight() / 2);
				canvas.rotateAxisAngle(180, 0, 1, 0);
				canvas.translate(-getWidth() / 2, getHeight() / 2);
				super.draw(canvas);
				canvas.setCullFaceEnabled(true);
				canvas.restore();
			} else {
				super.draw(canvas);
			}
		}
	}
}
