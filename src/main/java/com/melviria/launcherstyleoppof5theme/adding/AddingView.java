package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;

/**
 * The adding panel (module 8): apps, folders, widgets, shortcuts and built-in items to put on the
 * current screen, over a strip of screen previews. Message 0 shows it, 1 hides it; back and home
 * close it.
 */
public class AddingView extends GLFrameLayout implements CountingHandler, ActionCallback {
	private AddingViewLayout layout;
	private GLViewGroup workspace;

	public AddingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// AddingViewLayout fades this background in and out.
		setBackgroundColor(0xCC000000);
		setVisibility(INVISIBLE);
		MessageDispatcher.getInstance().registerMessageReceiver(this);
		ModuleRegistry.getInstance().registerModule(this);
	}

	public void setWorkspace(GLViewGroup workspace) {
		this.workspace = workspace;
	}

	/** The preview of the current screen, where added apps fly to. */
	public GLView getFlyTarget() {
		return layout.getPreviewView();
	}

	private void show() {
		if (isVisible()) {
			return;
		}
		// A fresh layout each time, so its lists show the apps and widgets of now.
		layout = (AddingViewLayout) GLLayoutInflater.from(getContext()).inflate(R.layout.adding_view_layout, null);
		addView(layout);
		setVisibility(VISIBLE);
		layout.selectPreview(workspace);
		KeyEventHandlerRegistry.getInstance().registerHandler(this);
		layout.animateIn(new Runnable() {
			@Override
			public void run() {
			}
		});
		layout.requestLayout();
	}

	private void hide() {
		if (!isVisible()) {
			return;
		}
		KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
		final AddingViewLayout shown = layout;
		shown.animateOut(new Runnable() {
			@Override
			public void run() {
				setVisibility(INVISIBLE);
				removeView(shown);
				shown.cleanup();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The panel takes every touch, so nothing below reacts while it is open.
		return true;
	}

	@Override
	public int getCount() {
		return 8;
	}

	@Override
	public boolean handleMessage(int sender, int what, Message msg) {
		if (what == 0) {
			show();
		} else if (what == 1) {
			hide();
		}
		return false;
	}

	@Override
	public boolean isHandlerActive() {
		return isVisible();
	}

	/** Back leaves an open widget list first, then the panel. */
	@Override
	public boolean onBackPressed() {
		if (layout.isContentShowing()) {
			layout.showWidgetGroupContent();
		} else {
			hide();
		}
		return true;
	}

	@Override
	public boolean isHandlerEnabled() {
		return isVisible();
	}

	@Override
	public boolean onHomePressed() {
		hide();
		return true;
	}

	@Override
	public boolean isHandlerVisible() {
		return isVisible();
	}

	@Override
	public boolean onMenuPressed() {
		return true;
	}

	@Override
	public void cleanup() {
		MessageDispatcher.getInstance().unregisterMessageReceiver(this);
		ModuleRegistry.getInstance().unregisterModule(this);
		super.cleanup();
	}
}
