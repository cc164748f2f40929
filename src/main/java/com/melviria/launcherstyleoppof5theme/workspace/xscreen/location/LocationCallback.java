/*
 * Receives a request's progress: stage codes, error codes, a fix, or, on timeout, the provider
 * type that was running.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.location;

import android.location.Location;

/***
 * 定位回调
 * 
 */
public interface LocationCallback {
    void onResult(int type);// 返回类型（同定位类型）

    void onLocation(final Location l);

    void onStage(int stage);

    void onError(int error);
}
