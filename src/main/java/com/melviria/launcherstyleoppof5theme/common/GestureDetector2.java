package com.melviria.launcherstyleoppof5theme.common;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns touches into gestures for its listener, each with a snapshot of the pointers: a double
 * tap (onGesture), a one-finger move with its offset from the down point (onGesturePoint), a
 * two-finger pinch (onTwoPointGesture) and the end of the touch (onScrollGesture).
 */
public class GestureDetector2 {
    private final Context context;
    private final GestureListener listener;
    private final PointerSnapshot snapshot = new PointerSnapshot();
    private final int doubleTapSlop;
    private final float[] xs = new float[20];
    private final float[] ys = new float[20];
    private final float[] pressures = new float[20];
    private final int[] ids = new int[20];
    private float downX;
    private float downY;
    private long lastUpTime;
    private float lastUpX;
    private float lastUpY;
    private float startDistance;
    private float startCenterX;
    private float startCenterY;

    public GestureDetector2(Context context, GestureListener listener) {
        this.context = context;
        this.listener = listener;
        doubleTapSlop = ViewConfiguration.get(context).getScaledDoubleTapSlop();
    }

    /**
     * Follows the touch.
     *
     * @return whether the listener took this event as (part of) its gesture
     */
    public boolean consumeTouch(MotionEvent ev) {
        int action = ev.getActionMasked();
        int count = Math.min(ev.getPointerCount(), xs.length);
        for (int i = 0; i < count; i++) {
            xs[i] = ev.getX(i);
            ys[i] = ev.getY(i);
            pressures[i] = ev.getPressure(i);
            ids[i] = ev.getPointerId(i);
        }
        boolean ended = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        snapshot.setPointers(count, xs, ys, pressures, ids, action, ended, ev.getEventTime());
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            downX = xs[0];
            downY = ys[0];
            boolean doubleTap = ev.getEventTime() - lastUpTime <= ViewConfiguration.getDoubleTapTimeout()
                    && Math.abs(downX - lastUpX) <= doubleTapSlop && Math.abs(downY - lastUpY) <= doubleTapSlop;
            lastUpTime = 0;
            return doubleTap && listener.onGesture(snapshot);
        case MotionEvent.ACTION_POINTER_DOWN:
            startDistance = snapshot.getLength();
            startCenterX = snapshot.getCenterX();
            startCenterY = snapshot.getCenterY();
            return false;
        case MotionEvent.ACTION_MOVE:
            if (snapshot.isMultiTouch()) {
                float scale = startDistance > 0 ? snapshot.getLength() / startDistance : 1f;
                return listener.onTwoPointGesture(snapshot, scale, startDistance, startCenterX, startCenterY,
                        snapshot.getCenterX(), snapshot.getCenterY(), snapshot.getCenterX() - startCenterX);
            }
            return listener.onGesturePoint(snapshot, xs[0] - downX, ys[0] - downY);
        case MotionEvent.ACTION_UP:
            lastUpTime = ev.getEventTime();
            lastUpX = xs[0];
            lastUpY = ys[0];
            return listener.onScrollGesture(snapshot, downX, downY, action);
        case MotionEvent.ACTION_CANCEL:
            lastUpTime = 0;
            return listener.onScrollGesture(snapshot, downX, downY, action);
        default:
            return false;
        }
    }

    /** The click feedback: the system click sound. */
    public void performClick() {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
