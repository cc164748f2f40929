package com.melviria.launcherstyleoppof5theme.common.callback;

import android.os.Message;

public interface CountingHandler extends CountProvider {

    /**
     * 处理一条消息。
     *
     * @param index 消息的索引
     * @param msg 消息值
     * @param obj 消息对象
     */
    boolean handleMessage(int index, int msg, Message obj);
}
