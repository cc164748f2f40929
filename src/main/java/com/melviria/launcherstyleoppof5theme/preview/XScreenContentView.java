/*
 * Shows a horizontally scrolling row of screen preview thumbnails on a GL canvas. bindItems
 * inflates one item view per screen. onMeasure sizes each item through its ItemLayoutParams, and
 * onLayout places the items and reports the total width to the ScrollController, which also
 * receives touches once a mostly horizontal drag passes the touch slop. A click sends the item's
 * centre to the screen layout. A long click opens a delete dialog that removes the item's files
 * and then animates the item away. prepareGroupExpand and animateItemsIntoPlace morph the items
 * from and to a group view's thumbnails, and the shared touchBlocked flag swallows touches while
 * these animations run.
 */
package com.melviria.launcherstyleoppof5theme.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.Animation;
import com.go.gl.animation.AnimationSet;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.dialog.SimpleTextDialog;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.model.XPackageInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;
import com.melviria.launcherstyleoppof5theme.common.scroll.DragHost;
import com.melviria.launcherstyleoppof5theme.common.scroll.ScrollController;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.preview.itemview.PreviewXScreenGroupitemView;
import com.melviria.launcherstyleoppof5theme.preview.itemview.PreviewXScreenitemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XScreenContentView extends GLViewGroup implements GLView.OnClickListener,
		GLView.OnLongClickListener, DragHost {

	/**
	 * A move counts as horizontal when deltaY is at most deltaX times this ratio, which is
	 * tan(1.047 rad), about 1.73.
	 */
	public static final float maxSlopeRatio = (float) Math.tan(1.0471975645422518);
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING_X = 1;
	private static final int TOUCH_STATE_PINCHING = 2;
	/**
	 * Any value other than TOUCH_STATE_REST makes onInterceptTouchEvent take events away from the
	 * item views.
	 */
	private int touchState;
	private float downY, downX, deltaX, deltaY;
	private boolean isDragging;
	private ScrollController scroller;
	private PreviewScreenLayout screenLayout;
	private SimpleTextDialog deleteDialog;
	private boolean ignoreClick;
	private XScreenGroupContentView groupContent;
	private boolean hasPendingUpdate = false;
	/**
	 * Bitmaps whose pixels BitmapTexture copied to native memory; only cleanup frees those native
	 * copies.
	 */
	private ArrayList<Bitmap> nativeBitmaps = new ArrayList<Bitmap>();

	
	public XScreenContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new ScrollController(context, this);
		scroller.setOrientation(0);
		scroller.setScrollDuration(100);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean interceptEvent = true;
		final int touchSlop = getTouchSlop();
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchState = TOUCH_STATE_REST;
			downX = ev.getX();
			downY = ev.getY();
			deltaX = deltaY = 0;
			isDragging = false;
			// Action 0 is ACTION_DOWN, so the scroller records the start point in case a scroll is
			// intercepted later.
			scroller.onTouchEvent(ev, 0);
			break;

		case MotionEvent.ACTION_MOVE:
			// First test whether we started drag or not.
			if (!isDragging) {
				// The deltas are recomputed only until dragging starts and then stay fixed, so the
				// direction test uses the first move past the slop.
				deltaX = Math.abs(ev.getX() - downX);
				deltaY = Math.abs(ev.getY() - downY);
				isDragging = deltaX > touchSlop || deltaY > touchSlop;
			}
			if (isDragging) {
				if (touchState == TOUCH_STATE_PINCHING) {
					break;
				}
				// Second test whether we want to intercept the event or not.
				if (deltaY <= deltaX * maxSlopeRatio) {
					touchState = TOUCH_STATE_SCROLLING_X;
					scroller.onTouchEvent(ev, action);
				}
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;
		}

		// UP and CANCEL reset the state here, so an intercepted gesture never carries over into
		// the next DOWN.
		interceptEvent = touchState != TOUCH_STATE_REST;
		return interceptEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		final int action = e.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			scroller.onTouchEvent(e, action);
			break;

		case MotionEvent.ACTION_MOVE:
			// Multi-pointer moves are not forwarded, so a second finger does not jerk the scroll
			// position.
			if (e.getPointerCount() < 2) {
				scroller.onTouchEvent(e, action);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scroller.onTouchEvent(e, action);
			touchState = TOUCH_STATE_REST;
			break;
		}

		return true;
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		super.dispatchDraw(canvas);
		// Runs after the children are drawn, so the scroller works on the frame that has just been
		// drawn.
		scroller.afterDispatchDraw();
	}

	@Override
	protected boolean drawChild(GLCanvas canvas, GLView child, long drawingTime) {
		if (child == null) {
			return false;

		} else if (child.getLeft() - getScrollX() > (0 - child.getWidth())
				&& child.getLeft() - getScrollX() < getRight()) {
			return super.drawChild(canvas, child, drawingTime);
		} else {
			return false;
		}

	}

	@Override
	public void computeScroll() {
		scroller.computeScroll();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // While removal or group animations run, touches are swallowed and reported as handled, so
        // neither the items nor the scroller react.
        if (touchBlocked) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

	public void bindItems(XPackageInfo dataInfo, boolean autoOut) {

		clearItems();
		if (dataInfo == null) {
			return;
		}
		
        List<XScreenPreInfo> screens = dataInfo.getScreens();
        if (screens != null) {
            // Screens are added in reverse, so the last child holds column 0. The group animations
            // below take their views from the end of the child list, which is where the lowest
            // columns sit.
            for (int i = screens.size() - 1; i >= 0; i--) {
				XScreenPreInfo item = screens.get(i);
				PreviewXScreenitemView layout = (PreviewXScreenitemView) GLLayoutInflater
						.from(getContext()).inflate(
								R.layout.preview_xscreen_item_view, null);
				ItemLayoutParams lp = new ItemLayoutParams(i);
				layout.setLayoutParams(lp);
				layout.setItem(item);
				// Items receive whatever groupContent holds at bind time, so setGroupContent has
				// to run before bindItems.
				layout.setRemoveListener(groupContent);
				// The decoded drawable is cached on the info object, so a later bind of the same
				// info skips decoding.
				if(item.getPreviewDrawable() == null) {
					Bitmap preBitmap = BitmapUtil.decodeSampledBitmapFile(item.getPreviewImagePath(), this.getThumbnailHeight(), this.getThumbnailWidth());
					BitmapDrawable drawable = new BitmapDrawable(preBitmap);
					// When the pixels are copied to native memory, the Java bitmap is recycled and
					// tracked so that cleanup can free the native copy.
					if(BitmapTexture.saveBitmapToNativeMemory(preBitmap, false)) {
						nativeBitmaps.add(preBitmap);
						preBitmap.recycle();
					}
					item.setPreviewDrawable(drawable);
				}
				layout.setBackgroundDrawable(item.getPreviewDrawable());
				layout.setOnClickListener(this);
				layout.setOnLongClickListener(this);
				addView(layout);
			}
        }
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int max = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			GLView child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if(lp instanceof ItemLayoutParams) {
				ItemLayoutParams ilp = (ItemLayoutParams) lp;
				child.layout(ilp.x, ilp.y, ilp.x + ilp.width, ilp.y + ilp.height);
				int borderRight = ilp.x + ilp.width + ilp.y / 2;
				if (max < borderRight) {
					max = borderRight;
				}
			}
		}
		scroller.setSize(right - left, bottom - top, max, 0);

		// A group expansion queued by prepareGroupExpand starts here, once the item positions are
		// valid, and runs only once.
		if (pendingLayoutAction != null) {
			pendingLayoutAction.run();
			pendingLayoutAction = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		int count = getChildCount();
		setMeasuredDimension(widthSize, heightSize);
		for (int i = 0; i < count; ++i) {
			GLView child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if(lp instanceof ItemLayoutParams) {
					ItemLayoutParams ilp = (ItemLayoutParams) lp;
					ilp.layoutForScreen(widthSize, heightSize);
					measureChild(child, ilp.width, ilp.height);
				}
			}
		}
	}

	public void setScreenLayout(PreviewScreenLayout scl) {
		screenLayout = scl;
	}

	@Override
	public void measureChild(GLView child, int width, int height) {
		child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	}

	public int getThumbnailWidth() {
		// With a display height of 1920, the result is 1920*0.44444445*0.75 = 640.
		int displayHeight = ScreenUtils.getDisplayHeight(getContext());
		return (int) (displayHeight * 0.44444445f * 0.75f);
	}

	public int getThumbnailHeight() {
		// The height is the width divided by the display's height/width ratio: 640/(1920/1080) =
		// 360.
		int displayHeight = ScreenUtils.getDisplayHeight(getContext());
		int thumbnailWidth = (int) (displayHeight * 0.44444445f * 0.75f);
		return (int) (thumbnailWidth
                / ((float) displayHeight / ScreenUtils.getDisplayWidth(getContext())));
	}

	@Override
	public void onScrollChanged(int scrollX, int scrollY) {
	}

	/**
	 * Set by the removal and group animations and cleared when they end; dispatchTouchEvent reads
	 * it.
	 */
	private boolean touchBlocked;

	private void removeItemWithAnimation(final GLView view) {

		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			final GLView child = getChildAt(i);
			final ItemLayoutParams lp = (ItemLayoutParams) child.getLayoutParams();
			final ItemLayoutParams deleteLp = (ItemLayoutParams) view.getLayoutParams();
			
			// For example, deleting column 1 turns columns 2, 3 and 4 into 1, 2 and 3, and all
			// three satisfy the range test. An item that moves from 5 to 4 fails it: its x changes
			// at once, but it jumps only at the next layout.
			if (lp.column > deleteLp.column) {
				lp.column--;
				final int startX = lp.x;
				lp.layoutForScreen(getMeasuredWidth(), getMeasuredHeight());
				final int endX = lp.x;
				// Only the next few items after the deleted one slide into place
				if (lp.column < deleteLp.column + 3
						&& lp.column >= deleteLp.column) {
					ValueAnimator va = new ValueAnimator();
					va.setFloatValues(0f, 1f);
					va.setDuration(500);
					va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float percentage = (Float) animation.getAnimatedValue();
							lp.x = (int) (startX + (endX - startX) * percentage);
							child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
						}
					});
					va.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// Each slide ends with a new layout, so the positions snap to the
							// values layoutForScreen computes.
							XScreenContentView.this.requestLayout();
						}
					});
					va.start();
				}
			}
		}

		AnimationSet as = new AnimationSet(true);
		// The deleted view shrinks around its own centre and fades out over the same 500 ms as the
		// slides. Fill-after keeps it invisible until it is removed.
		ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				view.getWidth() / 2, view.getHeight() / 2);
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		as.addAnimation(sa);
		as.addAnimation(aa);
		as.setFillAfter(true);
		as.setDuration(500);
		as.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TaskRunner.post(new Runnable() {
					@Override
					public void run() {
						// The animations are cleared before the view is detached, including the
						// fill-after on the removed view.
						int count = getChildCount();
						for (int i = 0; i < count; ++i) {
							getChildAt(i).clearAnimation();
						}
						removeView(view);
						((PreviewXScreenitemView)view).dispatchRemove();
						view.cleanup();
						// onLayout is called directly so the scroller's extent shrinks at once.
						// Touches are unblocked only after the view has been removed.
						XScreenContentView.this.onLayout(true, 0, 0,
								getWidth(), getHeight());
						touchBlocked = false;
					}
				});
			}
		});
		// Touches are blocked before the animation starts, so no second delete or scroll can begin
		// during it.
		touchBlocked = true;
		view.startAnimation(as);
	}


	@Override
	public void onClick(GLView view) {
		// A long press sets this flag, so the click that follows it is dropped once.
		if (ignoreClick) {
			ignoreClick = false;
			
			return;
		}
		PreviewXScreenitemView piv = (PreviewXScreenitemView) view;
		XScreenPreInfo info = piv.getItem();
		// Gives the item's centre in the parent's coordinates. For example, left 850, width 300,
		// this view at left 0 and scroll 500 give x = 850+150+0-500 = 500. setScreenLayout must
		// have been called before any click.
		int x = view.getLeft() + view.getWidth() / 2 + getLeft() - getScrollX();
		int y = view.getTop() + view.getHeight()/2;
		y += getTop();
		int itemWidth = view.getWidth();
		int itemHeight = view.getHeight();
		screenLayout.addXScreen(x, y, itemWidth, itemHeight, info);
	}

	@Override
	public boolean onLongClick(final GLView view) {

		if (screenLayout.isAnimating()) {
			Toast.makeText(getContext(), R.string.x_screen_data_loading, Toast.LENGTH_SHORT).show();
			
			return true;
		}
		ignoreClick = true;

		final PreviewXScreenitemView piv = (PreviewXScreenitemView) view;
		final XScreenPreInfo info = piv.getItem();

		deleteDialog = new SimpleTextDialog(this.mContext, R.string.template_delete_tip,
				R.string.template_delete_message);
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialog.show();
		deleteDialog.setOkText(R.string.ok);
		deleteDialog.setOptionListener(new BaseOptionDialog.OptionListener() {

			@Override
			public void onOk() {
				deleteDialog.setCancelable(false);
				File dir;
				// XPkgId 0 maps to the cache directory, and any other id maps to that package's
				// item directory.
				if(info.getXPkgId() == 0) {
					dir = FileUtils.getCacheDir();
				} else {
					dir = FileUtils.getItemDir(info.getXPkgId());
				}
                if (dir != null) {
                    // When this is the last item, the whole directory is deleted. Otherwise only
                    // the entry named after the screen index is deleted.
                    if (getChildCount() == 1) {
                		if(dir.exists()) {
                			FileUtils.deleteFileOrDirectory(dir);
                		}
                	} else {
                		File itemFile = new File(dir, String.valueOf(info.getXPkgScreenIndex()));
                		if(itemFile.exists()) {
                			FileUtils.deleteFileOrDirectory(itemFile);
                		}
                	}
                }
                
				// The view is removed with animation even when no directory was found, so the list
				// always loses the item.
				removeItemWithAnimation((GLView) view);
				deleteDialog.dismiss();
				deleteDialog = null;
			}
			
			@Override
			public void onCancel() {
				deleteDialog.dismiss();
				deleteDialog = null;
			}
			
		});

		return false;
	}

	/**
	 * Set by prepareGroupExpand and consumed by the next onLayout.
	 */
	private Runnable pendingLayoutAction = null;
	/**
	 * Remembered by the expansion, so animateItemsIntoPlace can later fly the items back into the
	 * same group view.
	 */
	private GLView pendingGroupView;
	private int pendingGroupOffset;

	public void prepareGroupExpand(final GLView view, final int offsetX,
			final Runnable action) {

		PreviewXScreenGroupitemView content = (PreviewXScreenGroupitemView) view
				.findViewById(R.id.preview_xscreen_group);
		final XScreenGroupContentView.GroupLayoutParams groupParams = (XScreenGroupContentView.GroupLayoutParams) view
				.getLayoutParams();
		final List<PreviewXScreenGroupitemView.ItemLayoutParams> childParams = content
				.getChildParams();
		
		if (groupParams == null) {
			return;
		}

		pendingLayoutAction = new Runnable() {
			@Override
			public void run() {
				touchBlocked = true;
				pendingGroupView = view;
				pendingGroupOffset = offsetX;
				int index = 0;
				int count = getChildCount();
				// The last childParams.size() children are paired in order with the group's
				// thumbnail rectangles.
				int start = count - childParams.size();
				for (int i = start; i < count; ++i) {
					final GLView child = getChildAt(i);
					ViewGroup.LayoutParams lp = child.getLayoutParams();
					if(lp instanceof ItemLayoutParams) {
						PreviewXScreenGroupitemView.ItemLayoutParams params = childParams
								.get(index++);
						final ItemLayoutParams cp = (ItemLayoutParams) lp;
						final int w = params.width;
						final int h = params.height;
						final int winW = cp.width;
						final int winH = cp.height;
						// x,y is the centre of the thumbnail in this view's coordinates, and cx,cy
						// is the item's own centre. For example, thumbnail left 20, group left
						// 100, offset 0 and width 80 give x=160. With cp.x 50 and width 300,
						// cx=200, so the horizontal move starts at -40.
						final int x = params.left + groupParams.left - offsetX + w / 2;
						final int y = params.top + groupParams.top + h / 2;
						final int cx = cp.x + winW / 2;
						final int cy = cp.y + winH / 2;

						// Phase one: the view rises from the thumbnail's height to 3/5 of its own
						// height above its slot, moves halfway across horizontally, and grows from
						// the thumbnail's size to full size.
						TranslateAnimation ta = new TranslateAnimation(0, 0,
								y - cy, -child.getHeight() * 3 / 5.0f);
						ta.setDuration(400);

						TranslateAnimation ta2 = new TranslateAnimation(x - cx,
								(x - cx) / 2, 0, 0);
						ta2.setInterpolator(new AccelerateInterpolator());
						ta2.setDuration(400);

						ScaleAnimation sa = new ScaleAnimation(
								(float) w / (float) winW, 1.0f, (float) h
										/ (float) winH, 1.0f, winW / 2,
								winH / 2);
						sa.setDuration(400);

						final AnimationSet as = new AnimationSet(false);
						as.setDuration(400);
						as.addAnimation(sa);
						as.addAnimation(ta);
						as.addAnimation(ta2);

						as.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								// This runs when each child's animation starts, so the action runs
								// once per animated child.
								action.run();
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Phase two: the view drops from 3/5 of its height above to its
								// slot and covers the remaining horizontal half with deceleration.
								TranslateAnimation ta2 = new TranslateAnimation(0,
										0, -child.getHeight() * 3 / 5.0f, 0);
								ta2.setDuration(400);
								
								TranslateAnimation ta = new TranslateAnimation(
										-(cx - x) / 2, 0, 0, 0);
								ta.setInterpolator(new DecelerateInterpolator());
								ta.setDuration(400);
								
								AnimationSet as2 = new AnimationSet(false);
								as2.setDuration(400);
								as2.addAnimation(ta2);
								as2.addAnimation(ta);
								
								child.startAnimation(as2);
								as2.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										// The first child to finish phase two unblocks touches.
										XScreenContentView.this.touchBlocked = false;
									}
								});
							}
						});
						child.startAnimation(as);
					}
				}
			}
		};
	}

	public void animateItemsIntoPlace(final Runnable action,
			final PreviewXScreenLayout.ContentLayoutParams clp) {

		final Runnable layoutAction = new Runnable() {
			public void run() {
				if (pendingGroupView == null) {
					return;
				}
				final XScreenGroupContentView.GroupLayoutParams params = (XScreenGroupContentView.GroupLayoutParams) pendingGroupView
						.getLayoutParams();
				final PreviewXScreenGroupitemView group = (PreviewXScreenGroupitemView) pendingGroupView
						.findViewById(R.id.preview_xscreen_group);
				final List<PreviewXScreenGroupitemView.ItemLayoutParams> childParams = group
						.getChildParams();
				
				touchBlocked = true;

				int index = 0;
				int count = getChildCount();
				int st = count - childParams.size();
				// Clamped so the loop never starts below index 0 when the group lists more
				// rectangles than there are children.
				int start = st <= 0 ? 0 : st;
				for (int i = start; i < count; ++i) {
					final GLView child = getChildAt(i);
					ViewGroup.LayoutParams lp = child.getLayoutParams();
					if(lp instanceof ItemLayoutParams) {
						PreviewXScreenGroupitemView.ItemLayoutParams cp = childParams
								.get(index++);
						final ItemLayoutParams ilp = (ItemLayoutParams) lp;
						final int startX = ilp.x;
						final int startY = ilp.y;
						final int startW = ilp.width;
						final int startH = ilp.height;
						final int endX = cp.left + params.left - pendingGroupOffset;
						final int endY = cp.top + params.top;
						final int endW = cp.width;
						final int endH = cp.height;

						ValueAnimator va = new ValueAnimator();
						va.setFloatValues(0f, 1f);
						va.setDuration(600);
						va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								float percentage = (Float) animation.getAnimatedValue();
								ilp.x = (int) (startX + (endX - startX) * percentage);
								// The target y is shifted by clp.originY - clp.pivotY. These
								// in-place values last only until the next onMeasure, which
								// recomputes them in layoutForScreen.
								ilp.y = (int) (startY + (endY + clp.originY - clp.pivotY - startY) * percentage);
								ilp.width = (int) (startW + (endW - startW) * percentage);
								ilp.height = (int) (startH + (endH - startH) * percentage);
								child.layout(ilp.x, ilp.y, ilp.x + ilp.width, ilp.y + ilp.height);
							}
						});
						va.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// Each finished animator hides this view and runs action, so
								// action runs once per animated child.
								XScreenContentView.this.setVisibility(GLView.INVISIBLE);
								
							    touchBlocked = false;
								
								if (action != null) {
									action.run();
								}
							}
						});
						va.start();
					}
				}
				
				 // With no items there is nothing to animate, so the end state is applied
				 // immediately.
				 if (count <= 0) {
                     setVisibility(GLView.INVISIBLE);
                     
                     touchBlocked = false;
                     
                     if (action != null) {
                         action.run();
                     }
                 }
			}
		};

		if (getScrollX() != 0) {
			final int startX = getScrollX();
			final int v = 0;
			ValueAnimator va = new ValueAnimator();
			va.setFloatValues(0f, 1f);
			va.setDuration(300);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					float percentage = (Float) animation.getAnimatedValue();
					int x = (int) (startX + (v - startX) * percentage);
					scroller.scrollTo(x);
				}
			});
			va.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					layoutAction.run();
				}
			});
			va.start();

		} else {
			layoutAction.run();
		}
	}

	@Override
	public void onScrollStateChanged(int scrollState) {
	}
	
	@Override
	public void cleanup() {
		int childCount = getChildCount();
		for(int i = 0 ; i < childCount ; i++) {
			getChildAt(i).cleanup();
		}
		removeAllViews();
		for(int i = 0 ; i < nativeBitmaps.size() ; i++) {
			BitmapTexture.releaseBitmapNativeMemory(nativeBitmaps.get(i));
		}
		nativeBitmaps.clear();
		super.cleanup();
	}
    

	/**
	 * Holds an item's column and its computed top-left corner. Width and height stay MATCH_PARENT
	 * until layoutForScreen runs.
	 */
	public static class ItemLayoutParams extends ViewGroup.MarginLayoutParams {

	    private int column;
	    public int x;
	    public int y;

	    public ItemLayoutParams(int column) {
	        super(MATCH_PARENT, MATCH_PARENT);
	        this.column = column;
	    }

	    /**
	     * The item is 3/4 of the container height, has the display's aspect ratio, and is centred
	     * vertically. The gap between items equals the top margin. For example, container height
	     * 800 on a 1080x1920 display gives height 600, width 337 and y 100, and column 2 gets x =
	     * (100+337)*2+50 = 924. Nothing changes if a display size is not positive.
	     */
	    public void layoutForScreen(int screenWidth, int screenHeight) {
	        int displayHeight = ScreenUtils.getDisplayHeight(LauncherApplication.getAppContext());
	        int displayWidth = ScreenUtils.getDisplayWidth(LauncherApplication.getAppContext());
	        if (displayWidth <= 0 || displayHeight <= 0) {
	            return;
	        }
	        height = (int) (((screenHeight * 3) / 4.0f));
	        width = ((displayWidth * height) / displayHeight);
	        y = ((screenHeight - height) / 2);
	        x = ((y + width) * column) + (y / 2);
	    }
	}

	public void clearItems() {
		// Unlike cleanup, this leaves nativeBitmaps untouched.
		int count = getChildCount();
		for(int i = 0 ; i < count ; i++) {
			getChildAt(i).cleanup();
		}
		
		removeAllViews();
	}
	
	public void setGroupContent(XScreenGroupContentView groupContent) {
		this.groupContent = groupContent;
	}

    public boolean dismissDeleteDialog() {
    	// Returns true only when a delete dialog was open and has now been dismissed.
    	boolean result = deleteDialog != null;
    	if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    	return result;
    }

}
