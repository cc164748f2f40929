/*
 * Overlay that shows a resize frame over a widget. It listens for dispatched messages: command 0
 * with a GLWidgetView creates a WidgetZoomView placed over that view and wired to a
 * ZoomResizeHandler, and command 1 removes it. While the frame is shown, the layer is registered
 * as a key handler, so back and home hide the frame and menu is swallowed. A touch that reaches
 * the layer itself also hides the frame.
 */
package com.melviria.launcherstyleoppof5theme.widgetzoomlayer;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.views.GLWidgetView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

public class WidgetZoomLayer extends GLViewGroup implements ActionCallback, CountingHandler {
    private WidgetZoomView mZoomView;

    public WidgetZoomLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered once at construction, so handleMessage can arrive while the layer is hidden.
        MessageDispatcher.getInstance().registerMessageReceiver(this);
    }

    @Override
    public int getCount() {
        return 20;
    }

    /**
     * Active, enabled and visible all follow the layer's visibility, which showZoomFor and
     * hideZoom toggle.
     */
    @Override
    public boolean isHandlerActive() {
        return isVisible();
    }

    @Override
    public boolean onBackPressed() {
        hideZoom();
        return true;
    }

    @Override
    public boolean isHandlerEnabled() {
        return isVisible();
    }

    @Override
    public boolean onHomePressed() {
        hideZoom();
        return true;
    }

    @Override
    public boolean isHandlerVisible() {
        return isVisible();
    }

    /**
     * Consumes menu without any other action while the frame is shown.
     */
    @Override
    public boolean onMenuPressed() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideZoom();
        return super.onTouchEvent(event);
    }

    // cmd 0 shows the zoom frame for a widget view, cmd 1 hides it
    @Override
    public boolean handleMessage(int subsys, int cmd, Message msg) {
        switch (cmd) {
            case 0:
                // Messages without a GLWidgetView payload are ignored.
                if (!(msg == null || msg.obj == null || !(msg.obj instanceof GLWidgetView))) {
                    showZoomFor((GLView) msg.obj);
                }
                break;
            case 1:
                hideZoom();
                break;
            default:
                break;
        }
        // Returns false whatever the command.
        return false;
    }

    private void showZoomFor(GLView view) {
        // Registering with the key handler registry lets back dismiss the frame through
        // onBackPressed. hideZoom unregisters it.
        KeyEventHandlerRegistry.getInstance().registerHandler(this);
        setVisibility(View.VISIBLE);
        // Each call builds a fresh zoom view bound to this widget, and hideZoom is where it is
        // removed and cleaned up.
        this.mZoomView = new WidgetZoomView(this.mContext, null);
        this.mZoomView.setResizeListener(new ZoomResizeHandler(view));
        addView(this.mZoomView);
        Object tag = view.getTag();
        // An XElement tag gives the widget's position and size directly; otherwise the view's
        // on-screen visible rectangle is used.
        if (tag instanceof XElement) {
            XElement attrs = (XElement) tag;
            this.mZoomView.setBounds(attrs.x, attrs.y, attrs.x + attrs.width, attrs.y + attrs.height);
            return;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        this.mZoomView.setBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Can be called when nothing is shown: the visibility change and unregistering still happen,
     * and the null check skips the view work.
     */
    public void hideZoom() {
        setVisibility(View.INVISIBLE);
        if (this.mZoomView != null) {
            removeView(this.mZoomView);
            this.mZoomView.cleanup();
            this.mZoomView = null;
        }
        KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
    }
}
