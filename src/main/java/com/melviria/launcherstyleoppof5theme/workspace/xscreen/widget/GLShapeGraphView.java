/*
 * Wraps an Android view for the GL hierarchy and ties its touch handling to the XElement stored as
 * its tag: the hit rectangle comes from the element's x, y, width and height, and each down event
 * plays the element's sound and an animation on this view before normal dispatch continues.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.view.GLViewWrapper;
import com.melviria.launcherstyleoppof5theme.common.manager.SoundPlayer;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.AnimationPlayer;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

public class GLShapeGraphView extends GLViewWrapper{

	public GLShapeGraphView(Context context) {
		super(context);
	}

	public GLShapeGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLShapeGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void getHitRect(Rect outRect) {
		// The tag is cast without a check here, so hit testing requires an XElement tag.
		XElement element = (XElement)getTag();
		outRect.set(element.x, element.y, element.x + element.width, element.y + element.height);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 控制xele带点击和声音
			if (getTag() != null && getTag() instanceof XElement) {
				SoundPlayer.getInstance().playSound(
						((XElement) getTag()).soundType,
						((XElement) getTag()).soundEnabled);
			}
			AnimationPlayer.getInstance().playAnimation(this);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

}
