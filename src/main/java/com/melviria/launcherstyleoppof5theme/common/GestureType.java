/*
 * Lists the touch gestures the launcher tells apart, from reset through two-finger touch and
 * scale, double tap, swipes, scroll and long press, with a text form for each.
 */
package com.melviria.launcherstyleoppof5theme.common;

/**
 * 手势类型。
 */
public enum GestureType {

    /**
     * 复位
     */
    RESET,

    /**
     * 两指触摸
     */
    MULTI_TOUCH,

    /**
     * 两指缩放
     */
    MULTI_SCALE,

    /**
     * 双击，即连续点两下
     */
    DOUBLE_TAP,

    /**
     * 手指上滑
     */
    SWIPE_UP,

    /**
     * 手指下滑
     */
    SWIPE_DOWN,

    /**
     * 滑动
     */
    SCROLL,

    /**
     * 长按操作
     */
    LONG_CLICK;

    @Override
    public String toString() {
        // Every case returns the same text as the constant's declared name, so this gives the same
        // result as name(); the null default is reached only by a constant that has no case.
        switch (this) {
            case RESET:
                return "RESET";
            case MULTI_TOUCH:
                return "MULTI_TOUCH";
            case MULTI_SCALE:
                return "MULTI_SCALE";
            case DOUBLE_TAP:
                return "DOUBLE_TAP";
            case SWIPE_UP:
                return "SWIPE_UP";
            case SWIPE_DOWN:
                return "SWIPE_DOWN";
            case SCROLL:
                return "SCROLL";
            case LONG_CLICK:
                return "LONG_CLICK";
            default:
                return null;
        }
    }
}
