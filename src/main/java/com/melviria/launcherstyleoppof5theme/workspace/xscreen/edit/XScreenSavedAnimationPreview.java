/*
 * Shows a full-screen overlay that plays the saved-animation preview, driven by messages once the
 * constructor registers it with MessageDispatcher and ModuleRegistry. handleMessage code 0
 * inflates the preview layout, shows it and registers a key handler; code 1 removes the layout,
 * recycles the bitmap and hides the view. When the layout reports the end of the preview, code 1
 * is sent to 16, the value getCount returns. While shown, back, menu and home all return true, and
 * onTouchEvent consumes every touch.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.constants.StoragePaths;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;

import java.io.File;

/**
 * 动画预览
 * 
 */
public class XScreenSavedAnimationPreview extends GLFrameLayout 
		implements ActionCallback, CountingHandler {

	/** 预览界面 */
	private XScreenSavedAnimationPreviewLayout layout;

	/** 上一次预览截图 */
	private Bitmap previewBitmap;

	/**
	 * 构造
	 *
	 * @param context
	 *            {@link Context}
	 * @param attrs
	 *            {@link AttributeSet}
	 */
	public XScreenSavedAnimationPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		MessageDispatcher.getInstance().registerMessageReceiver(this);
		ModuleRegistry.getInstance().registerModule(this);
	}	
	
	@Override
	public int getCount() {
		return 16;
	}

	@Override
	public boolean handleMessage(int wid, int msg, Message message) {
		switch (msg) {
		case 0:
			// message.what equal to 1 is passed to the layout as the preview flag.
			showPreview(message.what == 1);
			break;
		case 1:
			clearPreview();
			break;
		default:
			break;
		}
		
		// Returns false for every code, including handled ones.
		return false;
	}

	/** 清除界面 */
	private void clearPreview() {
		// Each part is null-checked, so a repeated call only hides the view again. Afterwards
		// getPreviewBitmap returns null.
		if (layout != null) {
			removeView(layout);
			layout.cleanup();
			layout = null;
		}
		
		if (previewBitmap != null) {
			if (!previewBitmap.isRecycled()) {
				previewBitmap.recycle();
			}
			previewBitmap = null;
		}

		setVisibility(GLView.INVISIBLE);
	}
	
	/** 显示预览界面 */
	private void showPreview(boolean preview) {
		// A new layout is inflated on every show and attached with MATCH_PARENT so it covers this
		// frame.
		layout = (XScreenSavedAnimationPreviewLayout) GLLayoutInflater.from(
				getContext()).inflate(R.layout.xscreen_saved_animation_preview_layout, null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
		addView(layout, layoutParams);
		setVisibility(GLView.VISIBLE);
		KeyEventHandlerRegistry.getInstance().registerHandler(this);
		
		// 预览动画
		layout.startPreview(this, preview, new Runnable() {
				
			@Override
			public void run() {
				onPreviewFinished();
			}
		});
	}

	/** 预览结束，发消息通知清除之 */
	private void onPreviewFinished() {
		// Sends code 1, which handleMessage maps to clearPreview; the key handler is released
		// right away.
		MessageDispatcher.getInstance().sendMessage(
				-1,
				16,
				1, null);
		
		KeyEventHandlerRegistry.getInstance().unregisterHandler(this);		
	}

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean onMenuPressed() {
        return true;
    }

    @Override
	public boolean onHomePressed() {
		return true;
	}

	@Override
	public boolean isHandlerVisible() {
		return true;
	}

	@Override
	public boolean isHandlerActive() {
		return true;
	}

	@Override
	public boolean isHandlerEnabled() {
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public void cleanup() {
		super.cleanup();
		KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
		MessageDispatcher.getInstance().unregisterMessageReceiver(this);
		ModuleRegistry.getInstance().unregisterModule(this);
	}

	/** 获取预览图 */
	public void prepareLastPreview() {
		GLView glView =
		    ((Workspace) ModuleRegistry.getInstance().getModule(1)).getCurrentScreenView();
		if (glView != null) {
			Object tag = glView.getTag();
			
			if (tag != null) {
				int screenIndex = ((XScreen) tag).getXPkgScreenIndex();
				
				// 预览图路径
				String target = StoragePaths.localXpackageDir + File.separator
						+ screenIndex + File.separator + "res" + File.separator
						+ "drawable" + File.separator + "exported_xscreen_preview";
				// Preview height is the list layout height minus its title height, and width keeps
				// the screen's aspect. Example: 300 - 60 = 240 px on a 1080 x 1920 screen gives
				// percent 0.125 and width 135.
				int previewHeight = getResources().getDimensionPixelSize(
						R.dimen.xscreen_saved_preview_list_layout_height)
						- getResources().getDimensionPixelSize(
								R.dimen.xscreen_saved_preview_list_title_height);
				float percent = (float) previewHeight / glView.getHeight();
				int previewWidth = (int) (glView.getWidth() * percent);
				// On a decode failure the error is logged and previewBitmap keeps its previous
				// value.
				try {
					previewBitmap = BitmapUtil.decodeSampledBitmapFile(target, previewWidth, previewHeight);
				} catch (Exception ex) {
					Logger.error(XScreenSavedAnimationPreview.class, 
							"prepareTargetLastPreview", "", ex);
				}
			}
		}
	}

	/**
	 * @return the previewBitmap
	 */
	public Bitmap getPreviewBitmap() {
		return previewBitmap;
	}
}
