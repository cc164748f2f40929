/*
 * Shows a floating menu whose round items bud out of a pressed view and merge with it in a
 * metaball effect. A message with what 0 carries MenuArguments; show() then reads items from the
 * ItemProvider, caches their drawables and, 200 ms later, startShowAnimation lays the items out
 * and starts a timeline. onAnimationUpdate turns the elapsed time into the position, scale and
 * alpha fields that dispatchDraw reads on every frame. dispatchDraw renders soft discs into an
 * offscreen framebuffer and thresholds them, so nearby discs fuse into one shape. Taps select an
 * item or dismiss the menu, and dismiss runs a hide animation that clears the provider and
 * listener and hides the view.
 */
package com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.animator.Animator;
import com.go.gl.animator.FloatValueAnimator;
import com.go.gl.animator.ValueAnimator;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.ColorGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.graphics.GLFramebuffer;
import com.go.gl.graphics.RenderContext;
import com.go.gl.graphics.Renderable;
import com.go.gl.graphics.TextureListener;
import com.go.gl.graphics.TextureManager;
import com.go.gl.math3d.Point;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.common.util.ImageUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 融球效果的悬浮菜单组件
 */
public class MetaballMenu extends GLFrameLayout implements ValueAnimator.AnimatorUpdateListener, TextureListener, ActionCallback, CountingHandler {

	/**
	 * Resource ids for item names, in the order info, edit, remove, uninstall; itemIcons uses the
	 * same order, so one index picks a matching name and icon.
	 */
	public final static int[] itemNames = new int[] { 
			R.string.metaballmenu_item_name_info, 
			R.string.metaballmenu_item_name_edit, 
			R.string.metaballmenu_item_name_remove, 
			R.string.metaballmenu_item_name_uninstall
	};
	
	public final static int[] itemIcons = new int[] {
			R.drawable.screen_preview_long_pressing_popup_menu_info,
			R.drawable.screen_preview_long_pressing_popup_menu_edit,
			R.drawable.screen_preview_long_pressing_popup_menu_remove,
			R.drawable.screen_preview_long_pressing_popup_menu_uninstall
	};
	
	/**
	 * Same order as itemIcons, but without the last (uninstall) entry.
	 */
	public final static int[] itemIconsWithoutUninstall = new int[] {
			R.drawable.screen_preview_long_pressing_popup_menu_info,
			R.drawable.screen_preview_long_pressing_popup_menu_edit,
			R.drawable.screen_preview_long_pressing_popup_menu_remove
	};
	
	/**
	 * Item Provider
	 */
	public interface ItemProvider {
		
		/**
		 * 获取Item个数(这个接口相信看名字都看出来是干嘛的)
		 */
		public int getItemCount(GLView anchorView, MetaballMenu view);
		
		/**
		 * 获取Item名字资源id
		 * @param anchorView 表示弹出该菜单的View实例
		 * @param view 表示弹出的菜单View实例
		 * @param index Item索引
		 * @return 返回Item的名字字符串资源id，0表示无名字
		 */
		public int getItemNameRes(GLView anchorView, MetaballMenu view, int index);
		
		/**
		 * 获取Item图标资源id
		 * @param anchorView 表示弹出该菜单的View实例
		 * @param view 表示弹出的菜单View实例
		 * @param index Item索引
		 * @return 返回Item的图标资源id，0表示无图标
		 */
		public int getItemIconRes(GLView anchorView, MetaballMenu view, int index);
		
		/**
		 * 用户点击某个菜单项时被调用的方法
		 * @param anchorView 表示弹出该菜单的View实例
		 * @param view 表示弹出的菜单View实例
		 * @param index Item索引
		 */
		public void onItemSelected(GLView anchorView, MetaballMenu view, int index);
	}
	
	public interface MenuListener {
		
		/**
		 * 当菜单显示动画开始时，对应的注册该回调的View实例方法被调用
		 * @param anchorView 表示弹出该菜单的View实例
		 * @param view 表示弹出的菜单View实例
		 */
		public void onShowStart(GLView anchorView, MetaballMenu view);
		
		/**
		 * 当菜单显示动画结束时，对应的注册该回调的View实例方法被调用
		 * @param anchorView 表示弹出该菜单的View实例
		 * @param view 表示弹出的菜单View实例
		 */
		public void onShowEnd(GLView anchorView, MetaballMenu view);
		
		/**
		 * 当菜单隐藏动画开始时，对应的注册该回调的View实例方法被调用
		 * @param anchorView 表示弹出该菜单的View实例
		 * @param view 表示弹出的菜单View实例
		 */
		public void onHideStart(GLView anchorView, MetaballMenu view);
		
		/**
		 * 当菜单隐藏动画结束时，对应的注册该回调的View实例方法被调用
		 * @param anchorView 表示弹出该菜单的View实例
		 * @param view 表示弹出的菜单View实例
		 */
		public void onHideEnd(GLView anchorView, MetaballMenu view);
	}
	
	/**
	 * 临时传参用
	 */
	public static class MenuArguments {
		
		/** 菜单锚点View */
		private GLView view;
		/** ItemProvider */
		private ItemProvider itemProvider;
		/** 菜单事件监听 */
		private MenuListener listener;
		
		public GLView getView() {
			return view;
		}
		
		public void setView(GLView view) {
			this.view = view;
		}
		
		public ItemProvider getItemProvider() {
			return itemProvider;
		}
		
		public void setItemProvider(ItemProvider provider) {
			this.itemProvider = provider;
		}
		
		public MenuListener getListener() {
			return listener;
		}
		
		public void setListener(MenuListener listener) {
			this.listener = listener;
		}
	}
	
	private Paint labelPaint;
	private GLDrawable ballDrawable;
	private GLDrawable backgroundDrawable;
	
	/**
	 * Top-left corners of each item's ball drawable in this view's drawing space. Adding half the
	 * ball's width and height gives the ball's center. Only the first itemCount entries are used.
	 */
	private Point[] itemPositions;
	private Point[] startPositions;
	private Point[] targetPositions;
	private Point[] labelPositions;
	private Point[] startLabelPositions;
	private Point[] targetLabelPositions;
	
	/** 每个菜单项名字的宽度集合，与labelDrawables一一对应 */
	private int[] iconWidths;
	/** 菜单项名字的drawable的集合 */
	private GLDrawable[] labelDrawables;
	/** 菜单项图标的drawable的集合 */
	private GLDrawable[] iconDrawables;
	/**
	 * Keyed by resource id and shared by labels and icons. It holds every label and icon drawable
	 * created here, so cleanup frees them all through this map.
	 */
	private Map<Integer, GLDrawable> drawableCache = new HashMap<Integer, GLDrawable>();
	
	/** 菜单中心点 */
	private Point center;
	/** 锚点VIEW的坐标 */
	private int anchorX, anchorY;
	/** 锚点VIEW的宽度和高度 */
	private int anchorWidth, anchorHeight;
	/** 锚点VIEW */
	private GLView anchorView;
	/** 锚点缩放尺寸下限(ratio) */
	private float baseAnchorScale = 1;
	/** 菜单项缩放尺寸下限(ratio) */
	private float baseBallScale = 1;
	/** 锚点缩放尺寸(ratio) */
	private float anchorScale = 1;
	/** 菜单项缩放尺寸(ratio) */
	private float ballScale = 1;
	/** 菜单项文字的缩放尺寸(ratio) */
	private float labelScale = 1;
	private float iconScale = 1;
	/** 菜单项文字的透明度（0~1） */
	private float labelAlpha = 0;
	/** 前景背景的透明度（0~1） */
	private float backgroundAlpha = 0;
	/** 融液区域的透明度 */
	private float blobAlpha = 0;
	/**
	 * Index of the item under the finger at ACTION_DOWN, or -1 when no item is pressed.
	 */
	private int pressedIndex = -1;
	
	/**
	 * Screen-sized offscreen target that receives the soft blob discs before they are thresholded
	 * onto the real canvas.
	 */
	private GLFramebuffer framebuffer;
	
	private float labelTextSize = 0;
	/** 菜单项图标之间的间距因子（里边心的距离） */
	private float ballSpacingFactor = .2f;
	
	/** 菜单显示状态 */
	private boolean menuVisible = false;
	/** 标识该菜单是否允许触摸事件 */
	private boolean touchEnabled = false;
	/** 标识菜单是否动画中 */
	private boolean animating = false;
	/**
	 * Becomes true once the first item starts moving in the show timeline. Until then dispatchDraw
	 * skips the whole blob, icon and label pass.
	 */
	private boolean blobsDrawn = false;
	
	/** 菜单事件监听器：可单独对某个VIEW注册单独的监听 */
	private MenuListener menuListener = null;
	
	/** 菜单项提供器 */
	private ItemProvider itemProvider = null;
	
	/** 菜单显示动画 */
	private FloatValueAnimator showAnimator = null;
	
	Interpolator expandInterpolator = InterpolatorFactory.getInterpolator(1);
	Interpolator overshootInterpolator = new OvershootInterpolator(3);
	Interpolator springInterpolator; 
	{
		float[] ds = { 0.9f, 0.01f };
		springInterpolator = InterpolatorFactory.getInterpolator(8, 0, ds);
	}
	Interpolator linearInterpolator = new LinearInterpolator();
	Interpolator accelerateInterpolator = new AccelerateInterpolator();
	Interpolator decelerateInterpolator = new DecelerateInterpolator();
	
	private int itemCount = 0;
	private int maxItemCount = 5;
	
	/**
	 * 1 runs the show timeline and 2 runs the hide timeline in onAnimationUpdate. With any other
	 * value an update only invalidates.
	 */
	private int animationState = 0;
	
	/**
	 * Draws a soft disc. For a fragment at normalized radius r it computes d = 1 - r² and outputs
	 * color·d² with alpha d²·alpha, and it discards fragments outside the disc. Example: at r =
	 * 0.5, d = 0.75 and d² = 0.5625.
	 */
	private ColorFilterGroup blobShader = new ColorFilterGroup(
			"precision mediump float; \n\n" +
			"uniform\tsampler2D inputImageTexture;\n" +
			"uniform float alpha;\n" +
			"uniform vec4 color;\n" +
			"varying\tvec2 textureCoordinate;\n" +
			"\n" +
			"void main() {\n" +
			"\tfloat d = distance(textureCoordinate, vec2(0.5)) * 2.0;\n" +
			"\tif (d <= 1.0) {\n" +
			"\t\td = 1.0 - d * d;\n" +
			"\t\tgl_FragColor = vec4(color.rgb * d * d, d * d * alpha);\n" +
			"\t} else {\n" +
			"\t\tdiscard;\n" +
			"\t}\n" +
			"}"
	);

	/**
	 * Thresholds the alpha of the framebuffer texture. Below 0.55 the fragment is transparent;
	 * from 0.55 to 0.575 alpha ramps as a²; above that it is opaque, and the alpha uniform scales
	 * all three cases. Example: a texel alpha of 0.56 gives a = 0.4 and an output alpha of 0.16
	 * before the uniform.
	 */
	private ColorFilterGroup coverShader = new ColorFilterGroup(
			"precision mediump float;\n" +
			"uniform sampler2D inputImageTexture;\n" +
			"uniform vec4 color;\n" +
			"uniform float alpha;\n" +
			"varying vec2 textureCoordinate;\n" +
			"\n" +
			"void main() {\n" +
			"\tfloat valve = 0.55;\n" +
			"\tfloat offset = 0.025; \n" +
			"\t\n" +
			"\tvec4 dcolor = texture2D(inputImageTexture, textureCoordinate);\n" +
			"\tif (dcolor.a < valve) {\n" +
			"\t\tgl_FragColor = vec4(color.rgb, 0.0) * alpha;\n" +
			"\t} else if (dcolor.a >= valve && dcolor.a < valve + offset) {\n" +
			"\t\tfloat a = (dcolor.a - valve) / offset;\n" +
			"\t\tgl_FragColor = vec4(color.rgb, a * a) * alpha;\n" +
			"\t} else {\n" +
			"\t\tgl_FragColor = vec4(color.rgb, 1.0) * alpha;\n" +
			"\t}\n" +
			"}"
	);
	
	/**
	 * Combines the blob falloff and the cover threshold for a single disc. d² = 0.575 falls at r ≈
	 * 0.49 and d² = 0.55 at r ≈ 0.51, so the result is a solid disc out to about half the
	 * drawable's radius with a thin soft rim.
	 */
	private ColorFilterGroup highlightShader = new ColorFilterGroup(
			"precision mediump float;\n" +
			"\n" +
			"uniform\tsampler2D inputImageTexture;\n" +
			"uniform float alpha;\n" +
			"uniform vec4 color;\n" +
			"varying\tvec2 textureCoordinate;\n" +
			"\n" +
			"float valve = 0.55;\n" +
			"float offset = 0.025;\n" +
			"\t\n" +
			"void main() {\n" +
			"\tfloat d = distance(textureCoordinate, vec2(0.5)) * 2.0;\n" +
			"\tif (d <= 1.0) {\n" +
			"\t\td = 1.0 - d * d;\n" +
			"\t\tvec4 dcolor = vec4(color.rgb * d * d, d * d);\n" +
			"\t\tif (dcolor.a < valve) {\n" +
			"\t\t\tgl_FragColor = vec4(color.rgb, 0.0) * alpha;\n" +
			"\t\t} else if (dcolor.a >= valve && dcolor.a < valve + offset) {\n" +
			"\t\t\tfloat a = (dcolor.a - valve) / offset;\n" +
			"\t\t\tgl_FragColor = vec4(color.rgb, a * a) * alpha;\n" +
			"\t\t} else {\n" +
			"\t\t\tgl_FragColor = vec4(color.rgb, 1.0) * alpha;\n" +
			"\t\t}\n" +
			"\t} else {\n" +
			"\t\tdiscard;\n" +
			"\t}\n" +
			"}"
	);
	
	/**
	 * Inserted into the canvas's render sequence so that standard alpha blending is set just
	 * before the thresholded framebuffer quad is drawn. Without it that quad would draw under
	 * whatever blend state the earlier offscreen pass left behind.
	 */
	private Renderable blendRenderable = new Renderable() {
		@Override
		public void run(long when, RenderContext context) {
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}
	};
	
	/**
	 * Registers with ModuleRegistry, MessageDispatcher and TextureManager; cleanup undoes all
	 * three. The constructor also builds the label paint, the ball drawable, the background color
	 * and the framebuffer, then allocates arrays for maxItemCount items.
	 */
	public MetaballMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		ModuleRegistry.getInstance().registerModule(this);
		MessageDispatcher.getInstance().registerMessageReceiver(this);
		TextureManager.getInstance().registerTextureListener(this);
		setHasPixelOverlayed(false);
		
		center = new Point();
		labelPaint = new Paint();
		labelTextSize = getResources().getDimension(R.dimen.metaballmenu_item_name_size);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(labelTextSize);
		labelPaint.setColor(Color.WHITE);
		
		Bitmap bm = decodeRawBitmap(R.drawable.icon_menuball);
		ballDrawable = new BitmapGLDrawable(getResources(), bm);
		backgroundDrawable = new ColorGLDrawable(getResources().getColor(R.color.xscreen_control_center_layout_background));
		framebuffer = new GLFramebuffer(DensityUtils.screenWidth, DensityUtils.screenHeight, true, 0, 0, false);
		framebuffer.register();
		
		initArrays();
	}
	
	/**
	 * Reallocates every per-item array to maxItemCount entries. Any positions or drawables stored
	 * earlier are dropped, so show() calls this before it fills the arrays.
	 */
	private void initArrays() {
		itemPositions = new Point[maxItemCount];
		startPositions = new Point[maxItemCount];
		targetPositions = new Point[maxItemCount];
		
		labelPositions = new Point[maxItemCount];
		startLabelPositions = new Point[maxItemCount];
		targetLabelPositions  = new Point[maxItemCount];
		for (int i = 0; i < maxItemCount; i++) {
			itemPositions[i] = new Point();
			startPositions[i] = new Point();
			targetPositions[i] = new Point();
			labelPositions[i] = new Point();
			startLabelPositions[i] = new Point();
			targetLabelPositions[i] = new Point();
		}
		
		iconWidths = new int[maxItemCount];
		labelDrawables = new GLDrawable[maxItemCount];
		iconDrawables = new GLDrawable[maxItemCount];
	}
	
	/**
	 * Places items in a vertical column one spacing away from the anchor ball. The column goes
	 * right when x is in the left half of the view, otherwise left. The column's shift is scaled
	 * by center.y / height. Example with a 1080×1920 view and 4 items: space = 216, h = 194.4,
	 * offset = 583.2. With center.y = 960 the shift is 291.6, which centers the column on the
	 * anchor; near the top the column hangs downward, near the bottom it rises. Every item and
	 * label starts at center.
	 */
	private void layoutItems(float x, float y) {
		int width = getWidth();
		int height = getHeight();
		float space = Math.min(width, height) * ballSpacingFactor;
		float h = space * .9f;
		float offset = h * (itemCount - 1);
		if (x <= width * 0.5f) {
			for (int i = 0; i < itemCount; i++) {
				targetPositions[i].x = center.x + space;
				targetPositions[i].y = center.y + h * i - center.y / height * offset;
			}
		} else {
			for (int i = 0; i < itemCount; i++) {
				targetPositions[i].x = center.x - space;
				targetPositions[i].y = center.y + h * i - center.y / height * offset;
			}
		}
		
		for (int i = 0; i < itemCount; i++) {
			itemPositions[i].set(center);
			startPositions[i].set(center);
			startLabelPositions[i].set(center);
			targetLabelPositions[i].x = targetPositions[i].x;
			targetLabelPositions[i].y = targetPositions[i].y;
		}
	}

    /**
     * 测试是否点中了菜单项
     * @return 返回-1表示未命中
     */
    private int hitTestItem(float x, float y) {
        // Builds a hit box centered on each item ball, sized to 0.7 of the resting ball scale.
        // Example: a 200 px ball with baseBallScale 1.3 gives a 182 px square. The first item that
        // contains the point wins.
        RectF rect = new RectF();
        int hWidth = ballDrawable.getBounds().width() >> 1;
        int hHeight = ballDrawable.getBounds().height() >> 1;
        float width = ballDrawable.getBounds().width() * (baseBallScale * 0.7f);
        float height = ballDrawable.getBounds().height() * (baseBallScale * 0.7f);
        for (int i = 0; i < itemCount; i++) {
            Point p = itemPositions[i];
            float centerX = p.x + hWidth;
            float centerY = p.y + hHeight;
            rect.set(centerX - width * 0.5f, centerY - height * 0.5f,
                    centerX - width * 0.5f + width, centerY - height * 0.5f + height);
            if (rect.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }
	
	/**
	 * A tap counts only when ACTION_DOWN and ACTION_UP land on the same item while touches are
	 * enabled. ACTION_CANCEL is handled like ACTION_UP. Taps outside the items are swallowed while
	 * animating and dismiss the menu otherwise. Every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
        int index;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (touchEnabled) {
				pressedIndex = hitTestItem(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
            if (pressedIndex != -1) {
                // 已经点中了某个子项，且在范围内触抬
                index = hitTestItem(x, y);
                if(index == pressedIndex && itemProvider != null) {
                    // 锁定在同一个子项上触抬
                    itemProvider.onItemSelected(anchorView, this, pressedIndex);
                    if(anchorView != null) {
                        UsageReporter.reportEdit(anchorView, pressedIndex);
                    }
                }
            } else {
                if(animating) {
                    // 如果正在动画中，吃掉消息
                    return true;
                }
                if (touchEnabled) {
                    // 已经呼出且不在动画中，关闭菜单
                    dismiss();
                }
            }
            pressedIndex = -1;
			break;
		}
		
		invalidate();
		
		return true;
	}
	
	/**
	 * Derives resting scales from the view size so the anchor ball spans 55% of the shorter side.
	 * Example: with a shorter side of 1080 and a 200 px ball, baseAnchorScale = 2.97 and
	 * baseBallScale = 1.3365.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 调整缩放大小下限
		baseAnchorScale = 0.55f * Math.min(w, h) / ballDrawable.getBounds().width();
		baseBallScale = baseAnchorScale * 0.45f;
		anchorScale = baseAnchorScale;
		ballScale = baseBallScale;
	}
	
	/**
	 * Maps the linear fraction back to elapsed milliseconds so each phase can run on its own
	 * absolute schedule inside one animator.
	 */
	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		float f = animator.getAnimatedFraction();
		long elapsed = (long) (animator.getDuration() * f);
		// Show timeline: blob and background fade in over 0–800 ms. The anchor ball overshoots to
		// full size by 400 ms, then shrinks to nothing by 800 ms while labels fade in.
		if (animationState == 1) {
			// 呼出菜单动画
			if (elapsed < 800) {
				f = elapsed / 800.f;
				float f2 = expandInterpolator.getInterpolation(f);
				blobAlpha = 0.6f * f2;
				backgroundAlpha = f2;
			}
			
			if (elapsed < 400) {
				f = elapsed / 400.f;
				anchorScale = baseAnchorScale * overshootInterpolator.getInterpolation(f);
			} else if (elapsed >= 400 && elapsed < 800) {
				f = (elapsed - 400) / 400.f;
				anchorScale = baseAnchorScale * (1 - f);
				labelAlpha = f;
			} else {
				labelAlpha = 1;
			}
			
			// Touch opens at 650 ms, before the animator ends, so the user can tap items that have
			// mostly arrived.
			if (elapsed > 650) {
				touchEnabled = true;
			}
			for (int i = 0; i < itemCount; i++) {
				// Item i leaves at 300 + 100·i ms and travels for 500 ms with deceleration. With 4
				// items the last one leaves at 600 ms and lands at 1100 ms, inside the 1200 ms
				// duration set in startShowAnimation.
				long delay = 300 + 100 * i;
				if (elapsed > delay) {
					f = Math.min(1, (elapsed - delay) / 500.f);
					f = decelerateInterpolator.getInterpolation(f);
					itemPositions[i].x = startPositions[i].x * (1 - f) + targetPositions[i].x * f;
					itemPositions[i].y = startPositions[i].y * (1 - f) + targetPositions[i].y * f;
					labelPositions[i].x = startLabelPositions[i].x * (1 - f) + targetLabelPositions[i].x * f;
					labelPositions[i].y = startLabelPositions[i].y * (1 - f) + targetLabelPositions[i].y * f;
					blobsDrawn = true;
					
					ballScale = baseBallScale;
					labelScale = f;
					iconScale = labelScale * baseBallScale;
				}
			}
		}
		// Hide timeline: blob and background fade with an accelerating curve, while label alpha
		// and ball and label scales shrink linearly to zero over the 200 ms hide.
		if (animationState == 2) {
			// 弹回菜单锚点动画
			f = accelerateInterpolator.getInterpolation(f);
			blobAlpha = 0.6f * (1 - f);
			backgroundAlpha = 1 - f;
			labelAlpha = 1 - animator.getAnimatedFraction();
			ballScale = baseBallScale * (1 - animator.getAnimatedFraction());
			labelScale = 1 - animator.getAnimatedFraction();
			iconScale = labelScale * baseBallScale;
		}
		
		invalidate();
	}

	/**
	 * Draws nothing unless a show is in progress or complete.
	 */
	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		if (!menuVisible) {
			return;
		}
		
		int hWidth = ballDrawable.getBounds().width() >> 1;
		int hHeight = ballDrawable.getBounds().height() >> 1;

		canvas.save();
		// Cancels the view's own offset so the drawing uses the same coordinates as the x and y
		// passed to show().
		canvas.translate(-getLeft(), -getTop());
		
		// Splits the shared cover between full and clipped drawing in proportion to
		// backgroundAlpha, so the two alphas always sum to 255.
		GLTopCoverView.drawCover(canvas, 255 - (int) (backgroundAlpha * 255 * 1.f));
		GLTopCoverView.drawCoverClipped(canvas, null, (int) (backgroundAlpha * 255 * 1.f));
		
		if (backgroundDrawable != null && backgroundAlpha > 0.1f) {
			backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
			backgroundDrawable.setAlpha((int) (backgroundAlpha * 255));
			backgroundDrawable.draw(canvas);
		}
		
		// First pass: item balls and the anchor ball go into the offscreen framebuffer as soft
		// discs.
		if (blobsDrawn) {
			framebuffer.bind(canvas);
			framebuffer.setClearColorOnBind(0);
			canvas.save();
			canvas.reset();
			// SCREEN blending adds overlapping falloffs: two discs of alpha 0.4 give 1 − 0.6·0.6 =
			// 0.64 where they overlap. That crosses the cover shader's 0.575 threshold even though
			// neither disc does alone, and this is what fuses nearby balls.
			canvas.setBlendMode(PorterDuff.Mode.SCREEN);
			blobShader.setColor(0xea406c);
			ballDrawable.setShaderWrapper(blobShader);
			for (int i = 0; i < itemCount; i++) {
				Point p = itemPositions[i];
				canvas.save();
				canvas.translate(p.x, p.y);
				canvas.scale(ballScale, ballScale, hWidth, hHeight);
				ballDrawable.draw(canvas);
				canvas.restore();
			}
			// The anchor disc is drawn only while it is noticeably visible. After 800 ms of the
			// show it has shrunk to zero, and the start and end listeners also set it to zero.
			if (anchorScale > 0.1f) {
				canvas.save();
				canvas.translate(center.x, center.y);
				canvas.scale(anchorScale, anchorScale, hWidth, hHeight);
				ballDrawable.draw(canvas);
				canvas.restore();
			}
			canvas.restore();
			framebuffer.unbind(canvas);
			
			// Second pass: the framebuffer texture is drawn through the threshold shader to get
			// the merged shape with crisp edges.
			GLDrawable inDrawable = framebuffer.getDrawable();
			coverShader.setColor(0xea406c);
			inDrawable.setShaderWrapper(coverShader);
			canvas.addRenderable(blendRenderable, RenderContext.acquire());
			inDrawable.draw(canvas);
			
			for (int i = 0; i < itemCount; i++) {
				Point p = itemPositions[i];
                // The pressed item gets a slightly larger crisp disc drawn over the merged shape
                // as feedback.
                if(pressedIndex == i) {
                    canvas.save();
                    canvas.translate(p.x, p.y);
                    canvas.scale(ballScale * 1.1f, ballScale * 1.1f, hWidth, hHeight);
                    highlightShader.setColor(0x7D556);
                    ballDrawable.setShaderWrapper(highlightShader);
                    ballDrawable.draw(canvas);
                    canvas.restore();
                }
				
				// 绘制Icon
				GLDrawable iconDrawable = iconDrawables[i];
				if (iconDrawable != null) {
					int sw = iconDrawable.getBounds().width() >> 1;
					int sh = iconDrawable.getBounds().height() >> 1;					
					canvas.save();
					// Centers the icon on the ball and scales it about its own center, so it grows
					// in place as labelScale rises.
					canvas.translate(p.x + hWidth - sw,  p.y + hHeight - sh);
					canvas.scale(iconScale, iconScale, sw, sh);
					iconDrawable.setAlpha((int) (255 * labelAlpha));
					iconDrawable.draw(canvas);
					canvas.restore();
				}
				
				// 绘制文字
				GLDrawable labelDrawable = labelDrawables[i];
				if (labelDrawable != null) {
					float td = labelDrawable.getBounds().height() * 0.5f;
					float lx, ld;
					// Labels go on the side away from the screen edge. When the anchor is right of
					// center, each label is shifted left by its own width and scales from its
					// right edge, so it grows toward the ball.
					if (center.x + hWidth > getWidth() * .5f) {
						lx = labelDrawable.getBounds().width();
						ld = -(iconWidths[i] + hWidth * baseBallScale * 0.65f);
					} else {
						lx = 0;
						ld = hWidth * baseBallScale * 0.65f;
					}
					canvas.save();
					canvas.translate(ld + (p.x + hWidth), p.y + hHeight - labelTextSize * 0.75f);
					canvas.scale(labelScale, labelScale, lx, td);
					labelDrawable.setAlpha((int) (255 * labelAlpha));
					labelDrawable.draw(canvas);
					canvas.restore();
				}
			}
		}
		
		canvas.restore();
		canvas.setBlendMode(null);
		
		// 绘制Anchor
		canvas.save();
		// The anchor view's drawing cache, enabled in show(), is drawn centered on the anchor
		// point on top of everything else.
		canvas.translate(anchorX - anchorWidth / 2, anchorY - anchorHeight / 2);
		GLDrawable anchorBitmap = anchorView.getDrawingCache(canvas);
		if (anchorBitmap != null) {
			anchorBitmap.draw(canvas);
		}
		canvas.restore();
	}

	/**
	 * Passes texture loss to the framebuffer and the three shaders so they can rebuild their GL
	 * objects.
	 */
	@Override
	public void onTextureInvalidate() {
		if (framebuffer != null) {
			framebuffer.onTextureInvalidate();
		}
		if (blobShader != null) {
			blobShader.onTextureInvalidate();
		}
		if (coverShader != null) {
			coverShader.onTextureInvalidate();
		}
		if (highlightShader != null) {
			highlightShader.onTextureInvalidate();
		}
	}
	
	/**
	 * Frees the ball, every cached label and icon drawable, and the framebuffer, then unregisters
	 * from the three registries joined in the constructor. The per-item arrays are nulled because
	 * their entries are the cache drawables just cleared.
	 */
	@Override
	public void cleanup() {
		if (ballDrawable != null) {
			ballDrawable.clear();
			ballDrawable = null;
		}
		
		for (Map.Entry<Integer, GLDrawable> entry : drawableCache.entrySet()) {
			GLDrawable d = entry.getValue();
			d.clear();
		}
		drawableCache.clear();
		iconDrawables = null;
		labelDrawables = null;
		
		if (framebuffer != null) {
			framebuffer.unregister();
			framebuffer.clear();
			framebuffer = null;
		}
		
		ModuleRegistry.getInstance().unregisterModule(this);
		MessageDispatcher.getInstance().unregisterMessageReceiver(this);
		TextureManager.getInstance().unRegisterTextureListener(this);
		
		super.cleanup();
	}
	
	/**
	 * Ties the shared top cover to this view's visibility, so the cover appears and disappears
	 * together with the menu.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			GLTopCoverView.showCover();
		} else {
			GLTopCoverView.hideCover();
		}
	}
	
	//绘制菜单组件上面的文字
	private GLDrawable createLabelDrawable(int nameRes) {
		// Renders a name string into a bitmap exactly as wide as the measured text and 1.5× the
		// text size tall, with the baseline at one text size. The result is cached by resource id.
		// A resource id of 0 returns null, and dispatchDraw skips null labels.
		GLDrawable d = drawableCache.get(nameRes);
		if (d == null && nameRes != 0) {
			Canvas canvas = new Canvas();
			String name = getResources().getString(nameRes);
			Bitmap bitmap = Bitmap.createBitmap(
					(int) labelPaint.measureText(name), 
					(int) (labelTextSize * 1.5f), 
					Bitmap.Config.ARGB_8888
			);
			canvas.setBitmap(bitmap);
			canvas.drawColor(0x0);
			canvas.drawText(name, 0, labelTextSize, labelPaint);
			d = new BitmapGLDrawable(getResources(), bitmap);
			drawableCache.put(nameRes, d);
		}
		
		return d;
	}
	
	/**
	 * Decodes the icon from its raw resource and caches it by id. An id of 0 returns null, and
	 * dispatchDraw skips null icons.
	 */
	private GLDrawable loadIconDrawable(int iconRes) {
		GLDrawable d = drawableCache.get(iconRes);
		if (d == null && iconRes != 0) {
			Bitmap bm = decodeRawBitmap(iconRes);
			d = new BitmapGLDrawable(getResources(), bm);
			drawableCache.put(iconRes, d);
		}

		return d;
	}
	
	/**
	 * Decodes straight from the raw resource stream and closes the stream in finally, even when
	 * decoding throws.
	 */
	private Bitmap decodeRawBitmap(int res) {
		InputStream is = getResources().openRawResource(res);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			ImageUtils.closeQuietly(is);
		}
	}

	/**
	 * center becomes the ball's top-left corner so the ball's middle sits on (x, y). Layout has to
	 * run before the animator starts, because the timeline interpolates from the start and target
	 * points that layout fills in.
	 */
	private void startShowAnimation(float x, float y) {
		int w = ballDrawable.getBounds().width();
		int h = ballDrawable.getBounds().height();
		center.set(x - w * .5f, y - h * .5f, 0);
		layoutItems(x, y);
		setVisibility(View.VISIBLE);
		
		menuVisible = true;
		animating = true;
		animationState = 1;
		labelAlpha = 0;
		FloatValueAnimator valueAnimator = FloatValueAnimator.ofFloat(0, 1);
		// Gives 100 ms more per extra item, matching the 100 ms stagger in onAnimationUpdate.
		// Example: 4 items last 1200 ms.
		valueAnimator.setDuration(900 + (itemCount - 1) * 100);
		showAnimator = valueAnimator;
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addListener(new MetaballAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				anchorScale = 0;
				if (menuListener != null) {
					menuListener.onShowStart(anchorView, MetaballMenu.this);
				}
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				touchEnabled = true;
				animating = false;
				anchorScale = 0;
				if (menuListener != null) {
					menuListener.onShowEnd(anchorView, MetaballMenu.this);
				}
			}
		});
		valueAnimator.addUpdateListener(this);
		valueAnimator.start();
	}
	
	/**
	 * Cancels an unfinished show so its updates stop overwriting the hide values.
	 */
	private void startHideAnimation() {
		if (showAnimator != null) {
			showAnimator.cancel();
			showAnimator = null;
		}
		animating = true;
		animationState = 2;
		labelAlpha = 1;
		FloatValueAnimator valueAnimator = FloatValueAnimator.ofFloat(0, 1);
		valueAnimator.setDuration(200);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addListener(new MetaballAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (menuListener != null) {
					menuListener.onHideStart(anchorView, MetaballMenu.this);
				}
				// Clearing the provider at hide start means a tap that lands during the hide can
				// no longer select an item.
				setItemProvider(null);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				touchEnabled = false;
				animating = false;
				setVisibility(View.INVISIBLE);
				menuVisible = false;
				GLView anchor = null;
				// The anchor's cache is turned off and passed to onHideEnd only if the anchor is
				// still attached to a parent; otherwise onHideEnd receives null.
				if (anchorView != null && anchorView.getGLParent() != null) {
					anchorView.setDrawingCacheEnabled(false);
					anchor = anchorView;
				}
				anchorView = null;
				if (menuListener != null) {
					menuListener.onHideEnd(anchor, MetaballMenu.this);
				}
				setMenuListener(null);
				setItemProvider(null);
				GLTopCoverView.popTopDelayed(300);
			}
		});
		valueAnimator.addUpdateListener(this);
		valueAnimator.start();
	}
	
	/**
	 * The provider must be set before this call; handleMessage does that from the MenuArguments.
	 * When the provider reports no items, the provider and listener are cleared and nothing is
	 * shown.
	 */
	public void show(GLView anchor, final int x, final int y) {
		anchorView = anchor;
		
		itemCount = 0;
		if (itemProvider != null) {
			itemCount = itemProvider.getItemCount(anchorView, this);
		}

		if (itemCount <= 0) {
			setMenuListener(null);
			setItemProvider(null);
			return;
		}		
		
		anchorX = x;
		anchorY = y;
		anchorWidth = anchorView.getWidth();
		anchorHeight = anchorView.getHeight();
		// Inside an XScreenView the anchor point comes from the element stored in the view's tag,
		// the middle of its stored rectangle, and not from the passed x and y.
		GLView par = (GLView) anchor.getGLParent();
		if (par != null && par instanceof XScreenView) {
			XElement c = (XElement) anchor.getTag();
			anchorX = c.x + c.width / 2;
			anchorY = c.y + c.height / 2;
		}
		
		// Needed so dispatchDraw can draw the anchor above the menu from its drawing cache.
		anchor.setDrawingCacheEnabled(true);

		// Registering here is what routes back and home presses to this menu; dismiss unregisters.
		KeyEventHandlerRegistry.getInstance().registerHandler(this);
		
		if (itemProvider != null) {
			// Grows capacity to fit the provider's count; the arrays are never shrunk.
			if (itemCount > maxItemCount) {
				// 数据集大小超过最大值，初始化数组
				maxItemCount = itemCount;
				initArrays();
			}
			for (int i = 0; i < itemCount; i++) {
				int id = itemProvider.getItemNameRes(anchorView, this, i);
				labelDrawables[i] = createLabelDrawable(id);
				if (labelDrawables[i] != null) {
					// iconWidths[i] holds the label bitmap's width, which dispatchDraw uses to
					// push left-side labels clear of the ball.
					iconWidths[i] = labelDrawables[i].getBitmap().getWidth();
				}
				id = itemProvider.getItemIconRes(anchorView, this, i);
				iconDrawables[i] = loadIconDrawable(id);
			}
		}
		
		GLTopCoverView.pushTop(4);
		
		// The show animation starts 200 ms after the call; until then menuVisible is false and
		// nothing is drawn.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startShowAnimation(anchorX, anchorY);
			}
		}, 200);
	}
	
	/**
	 * Unregisters key handling first, then always starts a hide, even if the menu is already
	 * hiding.
	 */
	public void dismiss() {
		KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
		
		startHideAnimation();
	}
	
	public void setMenuListener(MenuListener listener) {
		menuListener = listener;
	}
	
	public void setItemProvider(ItemProvider provider) {
		itemProvider = provider;
	}
	
	@Override
	public int getCount() {
		return 14;
	}

	/**
	 * what 0 expects MenuArguments in msg.obj and "x" and "y" ints in the data bundle, and shows
	 * the menu there. what 1 dismisses the menu only while it is shown. It always returns false.
	 */
	@Override
	public boolean handleMessage(int delay, int what, Message msg) {
		switch (what) {
		case 0: {
			Bundle data;
			if (msg != null) {
				MenuArguments args = (MenuArguments) msg.obj;
				if (args != null) {
					setItemProvider(args.getItemProvider());
					setMenuListener(args.getListener());
					data = msg.getData();
					show(args.getView(), data.getInt("x"), data.getInt("y"));
				}
			}
			break;
		}
		case 1: {
			if (menuVisible) {
				// 如果自己在显示则调用关闭
				dismiss();
			}
			break;
		}
		}
		
		return false;
	}
	
	/**
	 * Key handling follows the view's visibility, which the show and hide animations switch.
	 */
	@Override
	public boolean isHandlerActive() {
		return isVisible();
	}
	
	/**
	 * Back and home both close the menu and report the key as consumed.
	 */
	@Override
	public boolean onBackPressed() {
		dismiss();
		return true;
	}

	@Override
	public boolean isHandlerEnabled() {
		return isVisible();
	}

	@Override
	public boolean onHomePressed() {
		dismiss();
		return true;
	}

	@Override
	public boolean isHandlerVisible() {
		return isVisible();
	}

	/**
	 * The menu key is consumed without any action while the menu is shown.
	 */
	@Override
	public boolean onMenuPressed() {
		return true;
	}
}
