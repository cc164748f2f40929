package com.melviria.launcherstyleoppof5theme.common;

/**
 * 手势监听。
 */
public interface GestureListener {

    /**
     * 手势监听
     * @param snapshot 触摸点快照
     * @return
     */
    boolean onGesture(PointerSnapshot snapshot);

    /**
     * 点手势监听
     * @param snapshot 触摸点快照
     * @param x 坐标x
     * @param y 坐标y
     * @return
     */
    boolean onGesturePoint(PointerSnapshot snapshot, float x, float y);

    /**
     * 两点手势监听
     * @param snapshot 触摸点快照
     * @param x
     * @param y
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param length
     * @return
     */
    boolean onTwoPointGesture(PointerSnapshot snapshot, float x, float y, float x1, float y1,
                              float x2, float y2, float length);

    /**
     * 滑动手势监听
     * @param snapshot 触摸点快照
     * @param x
     * @param y
     * @param axis
     * @return
     */
    boolean onScrollGesture(PointerSnapshot snapshot, float x, float y, int axis);
}
