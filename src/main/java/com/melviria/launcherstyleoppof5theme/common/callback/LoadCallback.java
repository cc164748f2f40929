package com.melviria.launcherstyleoppof5theme.common.callback;

import com.melviria.launcherstyleoppof5theme.common.ActionType;

import java.util.List;

/**
 * 加载器加载完成后的回调。
 */
public interface LoadCallback {
    /**
     * 加载完成时将被调用。
     * @param req @see {@link Request}
     * @param action @see {@link ActionType}
     * @param apps 加载出来的数据
     */
    void onLoaded(Request req, ActionType action, List apps);
}
