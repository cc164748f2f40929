package com.melviria.launcherstyleoppof5theme.common.callback;

/**
 * 加载器的加载请求。
 */
public interface Request {
}
