/*
 * Holds one active provider and the timeout for its request. startLocating builds the provider for
 * the given type, and if the provider starts, arms a timeout on the handler. Providers call stop()
 * when they fail or get a fix, which cancels the timeout. If the timeout fires first, the provider
 * is cancelled and onResult receives the type.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.location;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/***
 * 定位站
 *
 */
public class LocationRequester {
    private LocationCallback callback;
    private BaseLocationProvider provider;
    private Context context;
    private int providerType;

    public LocationRequester(Context c) {
        context = c;
        providerType = 0;
    }

    /**
     * @param step     定位阶段
     * @param type     定位方式：国家、网络、GPS
     * @param timeout  超时（秒）
     * @param callback 回调
     * @return 成功、失败
     */
    public boolean startLocating(int step, int type, int timeout, LocationCallback callback) {
        this.callback = callback;
        providerType = type;
        boolean started = false;
        // An unknown type leaves provider unchanged and started false, so nothing is called back
        // and no timeout is armed.
        switch (providerType) {
            case BaseLocationProvider.PROVIDER_TYPE_COUNTRY: {
                provider = new CountryLocationProvider(context, this);
                started = provider.requestLocation(step, this.callback);
                break;
            }
            case BaseLocationProvider.PROVIDER_TYPE_NETWORK: {
                provider = new NetworkLocationProvider(context, this);
                started = provider.requestLocation(step, this.callback);
                break;
            }
            case BaseLocationProvider.PROVIDER_TYPE_GPS:
                provider = new GpsLocationProvider(context, this);
                started = provider.requestLocation(step, this.callback);
                break;
            default:
                break;
        }
        if (started) {
            // The timeout is in seconds, so 10 gives a 10000 ms delay.
            handler.postDelayed(timeoutTask, timeout * 1000);
        }
        return started;
    }

    public void stop() {
        handler.removeCallbacks(timeoutTask);
    }

    /**
     * Created with the constructing thread's Looper, so cancel and onResult below run on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // This is the provider from the latest startLocating call.
                    provider.cancel();
                    int pt = (Integer) msg.obj;
                    callback.onResult(pt);
                    break;
            }
        }
    };

    /**
     * removeCallbacks(this) also drops any other pending copy of this task, left by an earlier
     * startLocating that was never stopped.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = providerType;
            handler.sendMessage(msg);
            handler.removeCallbacks(this);
        }
    };

}
