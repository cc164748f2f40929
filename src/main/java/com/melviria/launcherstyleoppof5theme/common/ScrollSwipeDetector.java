/*
 * Turns a stream of MotionEvents into a drag locked to one axis and reports it to a
 * ScrollListener. onSwipeTouchEvent records the down point. If movement along the dominant axis
 * reaches the slop in an allowed direction within flingTimeout of that point, it starts a scroll;
 * onScrollTouchEvent acts only once a scroll is active. Both feed a VelocityTracker on each move
 * and report distances through onScroll. On up or cancel they compute velocity and end the scroll,
 * which calls onScrollEnd and recycles the tracker.
 */
package com.melviria.launcherstyleoppof5theme.common;

import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;

/**
 * 滑动手势检测器,检测上下左右四个方向的滑动。
 */
public class ScrollSwipeDetector {

    /**
     * Direction bit flags: directions holds a mask of them, while direction holds a single flag
     * during a scroll and 0 otherwise.
     */
    private static final int        NLS_UP = 1;
    private static final int        NLS_DOWN = 2;
    private static final int        NLS_LEFT = 4;
    private static final int        NLS_RIGHT = 8;

    private VelocityTracker         velocityTracker;
    private ScrollListener          listener;

    private long                    downTime;
    private int                     downX;
    private int                     downY;
    private int                     slop;
    private boolean                 isScrolling;
    private int                     flingTimeout;

    private int                     directions;
    private int                     direction;
    /**
     * Reused buffer for x and y velocity in pixels per second, filled by computeVelocity.
     */
    private int[]                   velocity = new int[2];

    public ScrollSwipeDetector() {
        super();
        // By default only upward swipes can start a scroll, until setDirections changes the mask.
        this.directions = NLS_UP;
        this.direction = 0;
        //开始滑动时的最小距离
        this.slop = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.slide_move_slop);
        // The start threshold is twice the configured resource; LauncherApplication must already
        // have an instance when a detector is constructed.
        this.slop *= 2;
        // Milliseconds after ACTION_DOWN during which a move may still start a scroll.
        this.flingTimeout = 2000;
    }

    //是否在滑动
    public boolean isScrolling() {
        return this.isScrolling;
    }

    //设置滑动监听
    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    /**
     * 三个接口，一个onScrollStart、一个onScrollEnd、最后是onScroll
     * 滑动开始后处理移动和结束，方向按上下移动判断。
     * @param ev
     */
    public boolean onScrollTouchEvent(MotionEvent ev) {
        // Nothing happens here until onSwipeTouchEvent has started a scroll.
        if (!isEnabled() || !this.isScrolling) {
            return false;
        }
        // Captured before the switch, so ACTION_UP still returns true even though endScroll clears
        // isScrolling.
        boolean result = isScrolling;
        //触摸点坐标
        int eventX = (int) ev.getX();
        int eventY = (int) ev.getY();

        switch (ev.getAction()) {
            //移动操作
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(ev);
                //计算手指移动的距离
                int deltaX = eventX - downX;
                int deltaY = eventY - downY;

                int distanceX = Math.abs(deltaX);
                int distanceY = Math.abs(deltaY);

                //判断当前移动和之前相比的方向：保持开始滑动时的轴，只按移动改变正反
                if (isVertical(direction)) {
                    // Example: a scroll that started UP becomes DOWN as soon as the finger is
                    // below the last reported point, and NLS_LEFT or NLS_RIGHT never appears on a
                    // vertical scroll.
                    direction = deltaY > 0 ? NLS_DOWN : NLS_UP;
                } else {
                    direction = deltaX > 0 ? NLS_RIGHT : NLS_LEFT;
                }

                //滑动距离过小则忽略。
                if ((direction == NLS_UP || direction == NLS_DOWN) && distanceY > 2) {
                    // The reference point moves only when a move is reported, so small steps add
                    // up. Three 1 px moves give one onScroll with a distance of 3, signed relative
                    // to the last reported point.
                    listener.onScroll(ev, direction, deltaY);
                    downX = eventX;
                    downY = eventY;
                } else if ((direction == NLS_LEFT || direction == NLS_RIGHT) && distanceX > 2) {
                    listener.onScroll(ev, direction, deltaX);
                    downX = eventX;
                    downY = eventY;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //计算速度后结束滑动。
                computeVelocity(velocity);
                endScroll(ev, velocity[0], velocity[1]);
                break;
        }
        return result;
    }

    //取消当前的所有动作
    public void cancel() {
        // The listener receives a null event and zero velocity, so onScrollEnd must accept a null
        // MotionEvent.
        endScroll(null, 0, 0);
    }

    //结束滑动并释放速度跟踪器
    private void endScroll(MotionEvent ev, int xVel, int yVel) {
        //如果当前正在滑动则通知结束，并将滑动状态复位。
        if (isScrolling) {
            // With no listener or an empty mask the state is still reset, but no end callback
            // fires.
            if (isEnabled()) {
                listener.onScrollEnd(ev, direction, xVel, yVel);
            }
            direction = 0;
            isScrolling = false;
        }
        //清除跟踪器。
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    //检测滑动开始，返回是否开始了滑动
    public boolean onSwipeTouchEvent(MotionEvent ev) {
        //如果设置了滑动的监听
        if (isEnabled()) {
            //获取当前的x和y坐标。
            int eventX = (int) ev.getX();
            int eventY = (int) ev.getY();

            //开始监听。
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = eventX;
                    downY = eventY;
                    downTime = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.addMovement(ev);

                    long now = System.currentTimeMillis();
                    // Here the start direction is kept as it is, unlike in onScrollTouchEvent.
                    // Moving back the other way reports the same direction with a distance of the
                    // opposite sign.
                    if (isScrolling) {
                        int deltaX = eventX - downX;
                        int deltaY = eventY - downY;

                        int distanceX = Math.abs(deltaX);
                        int distanceY = Math.abs(deltaY);
                        //上滑或者是下滑
                        if ((direction == NLS_UP || direction == NLS_DOWN) && distanceY > 2) {
                            listener.onScroll(ev, direction, deltaY);
                            downX = eventX;
                            downY = eventY;
                        } else if ((direction == NLS_LEFT || direction == NLS_RIGHT) && distanceX > 2) {
                            listener.onScroll(ev, direction, deltaX);
                            downX = eventX;
                            downY = eventY;
                        }
                        break;
                    }
                    //按下后超过flingTimeout毫秒不再开始滑动。
                    if (now - downTime < flingTimeout) {
                        int deltaX = eventX - downX;
                        int deltaY = eventY - downY;

                        int distanceY = Math.abs(deltaY);
                        int distanceX = Math.abs(deltaX);

                        boolean handled = true;
                        // The dominant axis must strictly exceed the other and reach the slop.
                        // Example with a slop of 20: down at y=500, move to y=470 gives deltaY
                        // -30, which starts UP with onScrollStart(-7), since -7.5 truncates toward
                        // zero.
                        if (distanceY > distanceX && distanceY >= slop) {
                            if (allowsUp() && (-deltaY) >= slop) {
                                direction = NLS_UP;
                                listener.onScrollStart(ev, direction, (int) (deltaY / 4F));
                                isScrolling = true;
                            } else if (allowsDown() && deltaY >= slop) {
                                direction = NLS_DOWN;
                                listener.onScrollStart(ev, direction, (int) (deltaY / 4F));
                                isScrolling = true;
                            } else {
                                // The move was long enough but points in a direction the mask does
                                // not allow.
                                downTime = 0;
                                handled = false;
                            }
                            // Whether or not a scroll started, later deltas are measured from this
                            // point. A move too short on both axes leaves the down point alone, so
                            // the distance keeps adding up.
                            downX = eventX;
                            downY = eventY;
                        } else if (distanceX > distanceY && distanceX >= slop) {
                            if (allowsLeft() && (-deltaX) >= slop) {
                                direction = NLS_LEFT;
                                listener.onScrollStart(ev, direction, (int) (deltaX / 4F));
                                isScrolling = true;
                            } else if (allowsRight() && deltaX >= slop) {
                                direction = NLS_RIGHT;
                                listener.onScrollStart(ev, direction, (int) (deltaX / 4F));
                                isScrolling = true;
                            } else {
                                downTime = 0;
                                handled = false;
                            }
                            downX = eventX;
                            downY = eventY;
                        } else {
                            handled = false;
                        }
                        // true only on the move that starts a scroll; later moves take the break
                        // above and return false.
                        return handled;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    computeVelocity(velocity);
                    endScroll(ev, velocity[0], velocity[1]);
                    break;
            }

        }

        return false;
    }

    //跟踪速度
    private void computeVelocity(int[] velocity) {
        if (velocityTracker == null) {
            velocity[0] = velocity[1] = 0;
        } else {
            // 1000 gives pixels per second; if no move was tracked, both values are 0.
            velocityTracker.computeCurrentVelocity(1000);
            velocity[0] = (int) velocityTracker.getXVelocity();
            velocity[1] = (int) velocityTracker.getYVelocity();
        }
    }

    //监听是否可用
    private boolean isEnabled() {
        // Without a listener or with a zero mask every touch method returns false and no callback
        // fires.
        return listener != null && directions != 0;
    }

    //是否允许向上滑动
    private final boolean allowsUp() {
        return (directions & NLS_UP) != 0;
    }

    private final boolean allowsDown() {
        return (directions & NLS_DOWN) != 0;
    }

    private final boolean allowsLeft() {
        return (directions & NLS_LEFT) != 0;
    }

    private final boolean allowsRight() {
        return (directions & NLS_RIGHT) != 0;
    }

    public final void setDirections(int directions) {
        // The NLS flags are private, so callers pass the raw values 1, 2, 4 and 8, OR-ed together.
        this.directions = directions;
    }

    public final int getDirections() {
        return this.directions;
    }
    public static final boolean isHorizontal(int direction) {
        // Direction 0, the idle value, is neither horizontal nor vertical.
        return direction == NLS_LEFT || direction == NLS_RIGHT;
    }
    public static final boolean isVertical(int direction) {
        return direction == NLS_UP || direction == NLS_DOWN;
    }

    public interface ScrollListener {
        /**
         * 开始滑动
         * @param move
         * @param direction
         * @param distance
         */
        void onScrollStart(MotionEvent move, int direction, int distance);

        /**
         * 滑动结束
         * @param move
         * @param direction
         * @param speedX
         * @param speedY
         */
        void onScrollEnd(MotionEvent move, int direction, int speedX, int speedY);


        /**
         * 手指移动距离
         * @param move
         * @param direction
         * @param distance
         */
        void onScroll(MotionEvent move, int direction, int distance);
    }

    public int getDirection() {
        // One of the NLS flags during a scroll, and 0 once it has ended.
        return direction;
    }
}
