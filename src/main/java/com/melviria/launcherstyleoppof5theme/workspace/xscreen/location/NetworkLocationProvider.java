/*
 * Requests network-based fixes on a worker thread that owns its own Looper, then hands each fix
 * back to the thread that built this provider. requestLocation first resolves the provider status,
 * then checks connectivity, and only when both allow it starts the worker. The worker registers
 * the listener and loops. The listener ends the worker loop on each event, stops the requester's
 * timeout and posts a non-null fix to handler, whose handleMessage unregisters the listener and
 * calls onLocation. cancel unregisters and quits the worker loop from another thread, which is why
 * workerLooper is volatile.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.R;

public class NetworkLocationProvider extends BaseLocationProvider {

    private LocationManager locationManager;

    /**
     * Created in the constructor on the constructing thread's Looper, so results are reported on
     * that thread, not on the worker.
     */
    private Handler handler;

    private NetworkListener networkListener;

    /**
     * Set by the worker thread once its Looper exists; null until then.
     */
    private volatile Looper workerLooper;

    private boolean permissionPrompt = true;

    public NetworkLocationProvider(Context c, LocationRequester l) {
        super(c, l);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        initHandler();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        removeUpdates();
                        Location l = (Location)msg.obj;
                        callback.onLocation(l);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void cancel() {
        removeUpdates();
        // Copied to a local so the null check and quit() use the same value.
        Looper looper = workerLooper;
        if (looper != null) {
            looper.quit();
        }
    }

    private void removeUpdates() {
        if (networkListener != null) {
            locationManager.removeUpdates(networkListener);
        }
    }

    /**
     * Quits the calling thread's Looper, which from the listener is the worker's. The main Looper
     * is skipped because it may not be quit.
     */
    private void quitLooper() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Looper.myLooper().quit();
        }
    }

    @Override
    public boolean requestLocation(int step, LocationCallback c) {
        callback = c;
        int status;
        try {
            status = ProviderStatusChecker.getProviderStatus(locationManager, LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e2) {
            if (permissionPrompt) {
                permissionPrompt = false;
                Toast.makeText(context, R.string.weather_location_permission_request, Toast.LENGTH_LONG).show();
            }
            e2.printStackTrace();
            // A missing location permission counts as off and leads to error 2 if the network is
            // connected. The toast shows only once per instance.
            status = ProviderStatusChecker.PROVIDER_STATUS_OFF; // 认为不可用
        } catch (Exception e2) {
            // 定位失败
            e2.printStackTrace();
            status = ProviderStatusChecker.PROVIDER_STATUS_OFF;
        }
        // Connectivity is checked after the status, so with no network, error 7 is reported
        // whether the provider is on or off.
        if (!LocationUtils.isNetworkConnected(context)) {
            locator.stop();
            callback.onError(7);
            return false;
        } else if (status == ProviderStatusChecker.PROVIDER_STATUS_ON) {
            networkListener = new NetworkListener();
            // Step 1 reports stage 1 and step 3 reports stage 4; step 2 reports no stage.
            if (step == 1) {
                callback.onStage(1);
            } else if (step == 3) {
                callback.onStage(4);
            }
            try {
                // 在带有Looper的子线程中请求定位更新
                Thread requestLocationThread = new Thread() {
                    @Override
                    public void run() {
                        // requestLocationUpdates without a Looper argument delivers to the calling
                        // thread's Looper, so it must follow prepare(). loop() then blocks this
                        // thread until the Looper quits.
                        Looper.prepare();
                        workerLooper = Looper.myLooper();
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
                        Looper.loop();
                    }
                };
                requestLocationThread.start();
                return true;
            } catch (Exception e) {
                return false;
            }
        } else if (status == ProviderStatusChecker.PROVIDER_STATUS_OFF) {
            locator.stop();
            callback.onError(2);
            return false;
        } else {
            locator.stop();
            callback.onError(1);
            return false;
        }
    }

    private class NetworkListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // A location event ends the worker's loop, so no later callbacks run on that thread.
            quitLooper();
            // A null location has already ended the loop, so no fix is reported and the
            // requester's timeout decides the outcome.
            if (location != null) {
                // Cancels the requester's pending timeout before the fix is posted.
                locator.stop();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = location;
                handler.sendMessage(msg);
            }

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }
}
