/*
 * Tracks how far data setup has gone, in the order uninitialised, initialised, loaded.
 */
package com.melviria.launcherstyleoppof5theme.common;

/**
 * 和数据初始化相关的状态。
 */
public enum LoadState {

    /**
     * 还没初始化完成
     */
    UNINIT,

    /**
     * 已经初始化完成
     */
    INITED,

    /**
     * 已经加载数据
     */
    LOADED;

    @Override
    public String toString() {
        // Every constant maps to its own name, so the null default only matters for a constant
        // added without a case here.
        switch (this) {
            case UNINIT:
                return "UNINIT";
            case INITED:
                return "INITED";
            case LOADED:
                return "LOADED";
            default:
                return null;
        }
    }
}
