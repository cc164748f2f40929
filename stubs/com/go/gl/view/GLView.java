// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a
// view drawn through GLCanvas onto an android Canvas, behaving like android.view.View.
package com.go.gl.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.go.gl.animation.Animation;
import com.go.gl.animation.Transformation3D;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;

import java.util.Arrays;

public class GLView implements Drawable.Callback {
	public static final int VISIBLE = View.VISIBLE;
	public static final int INVISIBLE = View.INVISIBLE;
	public static final int GONE = View.GONE;

	static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** android attributes a view reads from its layout, sorted as obtainStyledAttributes needs. */
	private static final int[] ATTRS = sorted(android.R.attr.id, android.R.attr.visibility,
			android.R.attr.padding, android.R.attr.paddingLeft, android.R.attr.paddingTop,
			android.R.attr.paddingRight, android.R.attr.paddingBottom, android.R.attr.background);

	private static Context sApplicationContext;

	protected Context mContext;
	protected int mPaddingLeft;
	protected int mPaddingTop;
	protected int mPaddingRight;
	protected int mPaddingBottom;
	protected boolean mCleanUped;
	protected int mLeft;
	protected int mTop;
	protected int mRight;
	protected int mBottom;
	protected int mScrollX;
	protected int mScrollY;

	GLViewParent mParent;
	private ViewGroup.LayoutParams mLayoutParams;
	private int mId = View.NO_ID;
	private Object mTag;
	private SparseArray<Object> mKeyedTags;
	private int mVisibility = VISIBLE;
	private boolean mEnabled = true;
	private boolean mClickable;
	private boolean mLongClickable;
	private boolean mPressed;
	private boolean mSelected;
	private boolean mDrawingCacheEnabled;
	private Drawable mBackground;
	private int mAlpha = 255;
	private int mMeasuredWidth;
	private int mMeasuredHeight;
	boolean mLayoutRequested = true;
	private Animation mAnimation;
	private OnClickListener mOnClickListener;
	private OnLongClickListener mOnLongClickListener;
	private OnTouchListener mOnTouchListener;
	private boolean mHasPerformedLongPress;
	private final Runnable mLongPressCheck = new Runnable() {
		public void run() {
			if (mPressed && performLongClick()) {
				mHasPerformedLongPress = true;
			}
		}
	};

	public interface OnClickListener {
		void onClick(GLView v);
	}

	public interface OnLongClickListener {
		boolean onLongClick(GLView v);
	}

	public interface OnTouchListener {
		boolean onTouch(GLView v, MotionEvent event);
	}

	public interface OnBitmapCapturedListener {
		void onBitmapCaptured(Bitmap bitmap);
	}

	public GLView(Context context) {
		this(context, null);
	}

	public GLView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GLView(Context context, AttributeSet attrs, int defStyle) {
		mContext = context;
		sApplicationContext = context.getApplicationContext();
		if (attrs == null) {
			return;
		}
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyle, 0);
		mId = a.getResourceId(index(ATTRS, android.R.attr.id), View.NO_ID);
		int visibility = a.getInt(index(ATTRS, android.R.attr.visibility), 0);
		mVisibility = visibility == 1 ? INVISIBLE : visibility == 2 ? GONE : VISIBLE;
		int padding = a.getDimensionPixelSize(index(ATTRS, android.R.attr.padding), 0);
		mPaddingLeft = a.getDimensionPixelSize(index(ATTRS, android.R.attr.paddingLeft), padding);
		mPaddingTop = a.getDimensionPixelSize(index(ATTRS, android.R.attr.paddingTop), padding);
		mPaddingRight = a.getDimensionPixelSize(index(ATTRS, android.R.attr.paddingRight), padding);
		mPaddingBottom = a.getDimensionPixelSize(index(ATTRS, android.R.attr.paddingBottom), padding);
		mBackground = a.getDrawable(index(ATTRS, android.R.attr.background));
		if (mBackground != null) {
			mBackground.setCallback(this);
		}
		a.recycle();
	}

	static int[] sorted(int... attrs) {
		Arrays.sort(attrs);
		return attrs;
	}

	static int index(int[] attrs, int attr) {
		return Arrays.binarySearch(attrs, attr);
	}

	// ---- identity, tags, context

	public int getId() {
		return mId;
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag(int key) {
		return mKeyedTags == null ? null : mKeyedTags.get(key);
	}

	public void setTag(int key, Object tag) {
		if (mKeyedTags == null) {
			mKeyedTags = new SparseArray<Object>();
		}
		mKeyedTags.put(key, tag);
	}

	public Context getContext() {
		return mContext;
	}

	/** The application of the latest GL view made (views reach it from static code too). */
	protected static Context getApplicationContext() {
		return sApplicationContext;
	}

	public Resources getResources() {
		return mContext.getResources();
	}

	public GLViewParent getGLParent() {
		return mParent;
	}

	/** The view at the top of this view's tree. */
	public GLView getGLRootView() {
		GLView view = this;
		while (view.mParent instanceof GLView) {
			view = (GLView) view.mParent;
		}
		return view;
	}

	public GLView findViewById(int id) {
		return id == mId && id != View.NO_ID ? this : null;
	}

	// ---- visibility, state

	public int getVisibility() {
		return mVisibility;
	}

	public void setVisibility(int visibility) {
		if (mVisibility == visibility) {
			return;
		}
		boolean layoutChange = mVisibility == GONE || visibility == GONE;
		mVisibility = visibility;
		if (visibility != VISIBLE) {
			setPressed(false);
			MAIN.removeCallbacks(mLongPressCheck);
		}
		if (layoutChange) {
			requestLayout();
		}
		invalidate();
	}

	public boolean isVisible() {
		return mVisibility == VISIBLE;
	}

	public void setVisible(boolean visible) {
		setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		refreshDrawableState();
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}

	public boolean isLongClickable() {
		return mLongClickable;
	}

	public void setPressed(boolean pressed) {
		if (mPressed != pressed) {
			mPressed = pressed;
			dispatchSetPressed(pressed);
			refreshDrawableState();
		}
	}

	protected void dispatchSetPressed(boolean pressed) {
	}

	public void setSelected(boolean selected) {
		if (mSelected != selected) {
			mSelected = selected;
			dispatchSetSelected(selected);
			refreshDrawableState();
		}
	}

	protected void dispatchSetSelected(boolean selected) {
	}

	/** The android drawable states this view is in, for state-list backgrounds. */
	protected int[] getDrawableState() {
		int[] state = new int[3];
		int n = 0;
		if (mEnabled) {
			state[n++] = android.R.attr.state_enabled;
		}
		if (mPressed) {
			state[n++] = android.R.attr.state_pressed;
		}
		if (mSelected) {
			state[n++] = android.R.attr.state_selected;
		}
		return Arrays.copyOf(state, n);
	}

	protected void refreshDrawableState() {
		if (mBackground != null && mBackground.isStateful()) {
			mBackground.setState(getDrawableState());
		}
		invalidate();
	}

	// ---- background, alpha

	public Drawable getBackground() {
		return mBackground;
	}

	public void setBackgroundDrawable(Drawable background) {
		if (mBackground != null) {
			mBackground.setCallback(null);
		}
		mBackground = background;
		if (background != null) {
			background.setCallback(this);
			if (background.isStateful()) {
				background.setState(getDrawableState());
			}
		}
		invalidate();
	}

	public void setBackgroundColor(int color) {
		setBackgroundDrawable(new ColorDrawable(color));
	}

	public void setBackgroundResource(int resId) {
		setBackgroundDrawable(resId == 0 ? null : getResources().getDrawable(resId));
	}

	public void setAlpha(int alpha) {
		mAlpha = alpha;
		invalidate();
	}

	public int getAlpha() {
		return mAlpha;
	}

	/** Whether the view covers android views laid over the GL surface; nothing is laid over here. */
	public void setHasPixelOverlayed(boolean overlayed) {
	}

	public void invalidateDrawable(Drawable who) {
		invalidate();
	}

	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		MAIN.postAtTime(what, who, when);
	}

	public void unscheduleDrawable(Drawable who, Runnable what) {
		MAIN.removeCallbacks(what, who);
	}

	// ---- padding, geometry

	public void setPadding(int left, int top, int right, int bottom) {
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
		requestLayout();
	}

	public int getPaddingLeft() {
		return mPaddingLeft;
	}

	public int getPaddingTop() {
		return mPaddingTop;
	}

	public int getPaddingRight() {
		return mPaddingRight;
	}

	public int getPaddingBottom() {
		return mPaddingBottom;
	}

	public final int getLeft() {
		return mLeft;
	}

	public final int getTop() {
		return mTop;
	}

	public final int getRight() {
		return mRight;
	}

	public final int getBottom() {
		return mBottom;
	}

	public final int getWidth() {
		return mRight - mLeft;
	}

	public final int getHeight() {
		return mBottom - mTop;
	}

	public int getScrollX() {
		return mScrollX;
	}

	public int getScrollY() {
		return mScrollY;
	}

	public void scrollTo(int x, int y) {
		if (mScrollX != x || mScrollY != y) {
			mScrollX = x;
			mScrollY = y;
			invalidate();
		}
	}

	public void scrollBy(int x, int y) {
		scrollTo(mScrollX + x, mScrollY + y);
	}

	public void computeScroll() {
	}

	public void getHitRect(Rect outRect) {
		outRect.set(mLeft, mTop, mRight, mBottom);
	}

	public void getLocalVisibleRect(Rect r) {
		r.set(0, 0, getWidth(), getHeight());
	}

	/** This view's bounds in the coordinates of the tree's root (scrolls included). */
	public boolean getGlobalVisibleRect(Rect r) {
		int[] location = new int[2];
		getLocationInRoot(location);
		r.set(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
		return mVisibility == VISIBLE && getWidth() > 0 && getHeight() > 0;
	}

	public void getLocationOnScreen(int[] location) {
		getLocationInRoot(location);
		if (getGLRootView().mParent instanceof GLContentView) {
			int[] host = new int[2];
			((GLContentView) getGLRootView().mParent).getLocationOnScreen(host);
			location[0] += host[0];
			location[1] += host[1];
		}
	}

	private void getLocationInRoot(int[] location) {
		int x = mLeft;
		int y = mTop;
		GLViewParent parent = mParent;
		while (parent instanceof GLView) {
			GLView view = (GLView) parent;
			x += view.mLeft - view.mScrollX;
			y += view.mTop - view.mScrollY;
			parent = view.mParent;
		}
		location[0] = x;
		location[1] = y;
	}

	// ---- layout params, measure and layout

	public ViewGroup.LayoutParams getLayoutParams() {
		return mLayoutParams;
	}

	public void setLayoutParams(ViewGroup.LayoutParams params) {
		mLayoutParams = params;
		requestLayout();
	}

	void setLayoutParamsQuietly(ViewGroup.LayoutParams params) {
		mLayoutParams = params;
	}

	public final void measure(int widthMeasureSpec, int heightMeasureSpec) {
		onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	protected int getSuggestedMinimumWidth() {
		return mBackground == null ? 0 : mBackground.getMinimumWidth();
	}

	protected int getSuggestedMinimumHeight() {
		return mBackground == null ? 0 : mBackground.getMinimumHeight();
	}

	protected final void setMeasuredDimension(int measuredWidth, int measuredHeight) {
		mMeasuredWidth = measuredWidth;
		mMeasuredHeight = measuredHeight;
	}

	public final int getMeasuredWidth() {
		return mMeasuredWidth & View.MEASURED_SIZE_MASK;
	}

	public final int getMeasuredHeight() {
		return mMeasuredHeight & View.MEASURED_SIZE_MASK;
	}

	public static int getDefaultSize(int size, int measureSpec) {
		int mode = View.MeasureSpec.getMode(measureSpec);
		return mode == View.MeasureSpec.UNSPECIFIED ? size : View.MeasureSpec.getSize(measureSpec);
	}

	public static int resolveSize(int size, int measureSpec) {
		return View.resolveSize(size, measureSpec);
	}

	public void layout(int l, int t, int r, int b) {
		boolean changed = setFrame(l, t, r, b);
		onLayout(changed, l, t, r, b);
		mLayoutRequested = false;
	}

	protected boolean setFrame(int l, int t, int r, int b) {
		if (mLeft == l && mTop == t && mRight == r && mBottom == b) {
			return false;
		}
		int oldWidth = getWidth();
		int oldHeight = getHeight();
		mLeft = l;
		mTop = t;
		mRight = r;
		mBottom = b;
		if (oldWidth != r - l || oldHeight != b - t) {
			onSizeChanged(r - l, b - t, oldWidth, oldHeight);
		}
		invalidate();
		return true;
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	public void requestLayout() {
		mLayoutRequested = true;
		if (mParent != null) {
			mParent.requestLayout();
		}
	}

	public boolean isLayoutRequested() {
		return mLayoutRequested;
	}

	protected void onFinishInflate() {
	}

	// ---- drawing

	public void invalidate() {
		if (mParent != null) {
			mParent.invalidate();
		}
	}

	public void postInvalidate() {
		MAIN.post(new Runnable() {
			public void run() {
				invalidate();
			}
		});
	}

	/** Draws background, content and children, in this view's own coordinates. */
	public void draw(GLCanvas canvas) {
		if (mBackground != null) {
			mBackground.setBounds(0, 0, getWidth(), getHeight());
			if (mScrollX != 0 || mScrollY != 0) {
				canvas.translate(mScrollX, mScrollY);
				canvas.drawDrawable(mBackground);
				canvas.translate(-mScrollX, -mScrollY);
			} else {
				canvas.drawDrawable(mBackground);
			}
		}
		onDraw(canvas);
		dispatchDraw(canvas);
	}

	protected void onDraw(GLCanvas canvas) {
	}

	protected void dispatchDraw(GLCanvas canvas) {
	}

	protected long getDrawingTime() {
		return AnimationUtils.currentAnimationTimeMillis();
	}

	public void setDrawingCacheEnabled(boolean enabled) {
		mDrawingCacheEnabled = enabled;
	}

	public boolean isDrawingCacheEnabled() {
		return mDrawingCacheEnabled;
	}

	/** This view drawn into a new bitmap. */
	Bitmap drawToBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-mScrollX, -mScrollY);
		draw(new GLCanvas(canvas));
		return bitmap;
	}

	public GLDrawable getDrawingCache(GLCanvas canvas) {
		return new BitmapGLDrawable(getResources(), drawToBitmap());
	}

	public void saveDrawingCacheToBitmap(GLCanvas canvas, OnBitmapCapturedListener listener) {
		listener.onBitmapCaptured(drawToBitmap());
	}

	// ---- animation

	public void setAnimation(Animation animation) {
		mAnimation = animation;
		if (animation != null) {
			animation.attach(this);
		}
	}

	public Animation getAnimation() {
		return mAnimation;
	}

	public void startAnimation(Animation animation) {
		animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
		setAnimation(animation);
		invalidate();
	}

	/** Starts the animation set earlier with setAnimation. */
	public void startAnimation() {
		if (mAnimation != null) {
			startAnimation(mAnimation);
		}
	}

	public void clearAnimation() {
		if (mAnimation != null) {
			mAnimation.detach(this);
			mAnimation = null;
			invalidate();
		}
	}

	/**
	 * Applies this view's running animation at the given time to the matrix and returns its
	 * alpha (0-1); ends the animation when it is over.
	 */
	float applyAnimation(long time, Matrix matrix) {
		Animation animation = mAnimation;
		if (animation == null) {
			return 1f;
		}
		Transformation3D t = new Transformation3D();
		GLView parent = mParent instanceof GLView ? (GLView) mParent : this;
		animation.initialize(getWidth(), getHeight(), parent.getWidth(), parent.getHeight());
		boolean ended = animation.hasEnded();
		boolean more = animation.getTransformation(time, t);
		matrix.set(t.getMatrix());
		float alpha = t.getAlpha();
		if (more) {
			invalidate();
		} else if (!ended) {
			finishAnimation(animation);
		}
		return alpha;
	}

	/** Called once an animation of this view has ended (when drawn, or by the animation clock). */
	public void finishAnimation(Animation animation) {
		if (animation != mAnimation) {
			return;
		}
		if (!animation.getFillAfter()) {
			clearAnimation();
		}
		onAnimationEnd();
		invalidate();
	}

	protected void onAnimationEnd() {
	}

	// ---- touch

	public void setOnClickListener(OnClickListener listener) {
		mClickable = true;
		mOnClickListener = listener;
	}

	public void setOnLongClickListener(OnLongClickListener listener) {
		mLongClickable = true;
		mOnLongClickListener = listener;
	}

	public void setOnTouchListener(OnTouchListener listener) {
		mOnTouchListener = listener;
	}

	public boolean performClick() {
		if (mOnClickListener != null) {
			mOnClickListener.onClick(this);
			return true;
		}
		return false;
	}

	public boolean performLongClick() {
		return mOnLongClickListener != null && mOnLongClickListener.onLongClick(this);
	}

	public void cancelLongPress() {
		MAIN.removeCallbacks(mLongPressCheck);
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mOnTouchListener != null && mEnabled && mOnTouchListener.onTouch(this, event)) {
			return true;
		}
		return onTouchEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable() && !isLongClickable()) {
			return false;
		}
		if (!mEnabled) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mHasPerformedLongPress = false;
			setPressed(true);
			if (isLongClickable()) {
				MAIN.postDelayed(mLongPressCheck, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = getTouchSlop();
			float x = event.getX();
			float y = event.getY();
			if (x < -slop || y < -slop || x >= getWidth() + slop || y >= getHeight() + slop) {
				cancelLongPress();
				setPressed(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean wasPressed = mPressed;
			cancelLongPress();
			setPressed(false);
			if (wasPressed && !mHasPerformedLongPress) {
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelLongPress();
			setPressed(false);
			break;
		default:
			break;
		}
		return true;
	}

	public int getTouchSlop() {
		return ViewConfiguration.get(mContext).getScaledTouchSlop();
	}

	public boolean performHapticFeedback(int feedbackConstant) {
		return false;
	}

	public void playSoundEffect(int soundConstant) {
	}

	// ---- posting, window

	public Handler getHandler() {
		return MAIN;
	}

	public boolean post(Runnable action) {
		return MAIN.post(action);
	}

	public boolean postDelayed(Runnable action, long delayMillis) {
		return MAIN.postDelayed(action, delayMillis);
	}

	public boolean removeCallbacks(Runnable action) {
		MAIN.removeCallbacks(action);
		return true;
	}

	protected IBinder getWindowToken() {
		GLViewParent root = getGLRootView().mParent;
		return root instanceof View ? ((View) root).getWindowToken() : null;
	}

	protected int getWindowAttachCount() {
		return getGLRootView().mParent instanceof GLContentView ? 1 : 0;
	}

	protected void onDetachedFromWindow() {
	}

	/** Frees what this view holds; a view is not used after its cleanup. */
	public void cleanup() {
		cancelLongPress();
		if (mAnimation != null) {
			mAnimation.detach(this);
			mAnimation = null;
		}
		mCleanUped = true;
	}

	/** Whether point (x, y) in this view's coordinates is inside it. */
	boolean pointInView(float x, float y) {
		return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
	}
}
