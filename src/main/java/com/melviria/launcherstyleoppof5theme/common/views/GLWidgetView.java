package com.melviria.launcherstyleoppof5theme.common.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.go.gl.view.GLViewWrapper;

/**
 * A widget on a screen: a GL view showing the widget's android view. Touches reach the android
 * view too, unless that is turned off (in edit mode).
 */
public class GLWidgetView extends GLViewWrapper {
    private boolean dispatchTouchEventEnabled = true;

    public GLWidgetView(Context context, View view) {
        super(context);
        setView(view);
    }

    public void setDispatchTouchEventEnabled(boolean enabled) {
        dispatchTouchEventEnabled = enabled;
    }

    /** Widget changes are drawn on the next frame either way. */
    public void setUseDeferredInvalidate(boolean deferred) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        View view = getView();
        if (dispatchTouchEventEnabled && view != null) {
            MotionEvent event = MotionEvent.obtain(ev);
            event.offsetLocation(-mPaddingLeft, -mPaddingTop);
            handled |= view.dispatchTouchEvent(event);
            event.recycle();
        }
        return handled;
    }
}
