/*
 * Singleton that fetches weather and reports progress and results as numbered Message codes to
 * registered MessageCallback listeners on the main looper. Fetches start from setEnabled, a
 * self-renewing alarm, screen-on, a restored network or a delayed retry; all pass through
 * requestWeatherData, which checks enabled, a cross-process flag, the network and the requesting
 * flag. Locating escalates through three priorities, stores the coordinates and calls
 * fetchWeatherData, whose successful response is cached, parsed into eight ThemeItem entries and
 * dispatched as code 5. The requesting flag is cleared only by handler message 8, which the paths
 * that end a request post.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.gau.a.a.a_2;
import com.gau.a.a.c_2;
import com.go.gl.util.Log;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.util.CrossProcessMessage;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.common.util.PermissionChecker;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.location.LocationCallback;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.location.LocationRequester;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenDataManager {
    /**
     * Context from the getInstance call that built the instance; later callers' contexts are
     * ignored. Set to null by release, after which requestWeatherData and scheduleRequest return
     * without doing anything.
     */
    private Context context;
    private static ScreenDataManager sInstance;
    private BroadcastReceiver receiver;
    private LocationRequester locationRequester;
    private Handler handler;
    /**
     * Listeners for dispatch; addCallback, removeCallback, release and the dispatch loop all lock
     * on this list itself.
     */
    private ArrayList<MessageCallback> callbacks;
    private a_2 httpQueue;

    /**
     * Last successfully parsed result: forecasts at indexes 0 to 6 and current weather at index 7.
     * Null until the first result-1 response; a result-2 response re-sends it as it is, even when
     * still null.
     */
    private ThemeItem[] weatherItems;
    private ThemeItem weatherItem;
    /**
     * True from the moment a fetch starts until handler message 8 arrives; while true,
     * requestWeatherData starts nothing and dispatches code 9 instead.
     */
    private boolean requesting;
    /**
     * Set when a fetch was due while offline; the next connectivity broadcast that finds a network
     * clears it and fetches.
     */
    private boolean pendingRequest;
    /**
     * Cached once the cross-process flag reads enabled, or forced true after more than ten delayed
     * retries; once true the flag is no longer read.
     */
    private boolean welcomeFinished;
    /**
     * Counts code-16 retries and is never reset, so the ten-retry limit spans the whole life of
     * the instance.
     */
    private int retryCount;
    /**
     * Each of these three flags lets its toast appear at most once per instance.
     */
    private boolean errorToastShown;
    private boolean locationToastShown;
    private boolean requestToastShown;
    /**
     * Wall-clock time of the last result-1 or result-2 response; 0 until then, so the first
     * screen-on always finds the data older than refreshInterval.
     */
    private long lastUpdateTime;
    /**
     * Set to one hour (3600000 ms) in the constructor: the minimum age of the data before a
     * screen-on broadcast fetches again.
     */
    private long refreshInterval;
    /**
     * Defaults to false, so alarms and broadcasts reach requestWeatherData but nothing is fetched
     * until setEnabled(true).
     */
    private boolean enabled;

    private ScreenDataManager(Context context) {
        requesting = false;
        pendingRequest = false;
        welcomeFinished = false;
        retryCount = 0;
        errorToastShown = false;
        locationToastShown = false;
        requestToastShown = false;
        lastUpdateTime = 0;
        refreshInterval = 3600000;
        this.context = context;
        callbacks = new ArrayList<>();
        httpQueue = new a_2(context);
        locationRequester = new LocationRequester(context);
        // The handler is created before the receiver is registered because dispatch drops every
        // message while handler is null.
        initHandler();
        registerReceiver();
        // Arms the first alarm; each time it fires, the receiver tries a fetch and arms the next
        // one, forming a chain.
        scheduleRequest();
    }

    /**
     * Synchronized so concurrent first calls build only one instance; release clears sInstance, so
     * a later call builds a fresh manager with the new caller's context.
     */
    public static synchronized ScreenDataManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScreenDataManager(context);
        }
        return sInstance;
    }

    /**
     * Arms a one-shot wake-up alarm that broadcasts the schedule action to this app at
     * getNextScheduleTime. Intent and request code are identical on every call, so the
     * PendingIntent matches and AlarmManager replaces the earlier alarm instead of adding a second
     * one.
     */
    private void scheduleRequest() {
        if (context != null) {
            log("scheduleRequstTask===================================");
            long nextScheduleTime = getNextScheduleTime();
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(
                    "com.jiubang.ggheart.innerwidgets.goweatherwidget.ACTION_SCHEDULE_REQUEST_WEATHER_DATA");
            // Sent to this app only; from API 31 on a PendingIntent must state its mutability.
            intent.setPackage(context.getPackageName());
            PendingIntent pendingIntent = PendingIntent
                    .getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            am.set(AlarmManager.RTC_WAKEUP, nextScheduleTime, pendingIntent);
        }
    }

    /**
     * The delay is one hour, except between midnight and 8:00, where the time to 8:00 is used when
     * it lies between one and four hours. Examples: at 02:30, 8:00 is 5.5 h away, giving 06:30; at
     * 05:00 it is 3 h away, giving 08:00; at 07:30 it is 0.5 h away, giving 08:30; at 14:00 the
     * result is 15:00.
     */
    private long getNextScheduleTime() {
        log("getNextScheduleTime-----------------------------------");
        long currentTimeMillis = System.currentTimeMillis();
        long nextScheduleTime;
        nextScheduleTime = currentTimeMillis + AlarmManager.INTERVAL_HOUR;

        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        // At night, wait until 8 o'clock, but never longer than four hours
        if (hourOfDay >= 0 && hourOfDay < 8) {
            log("hourOfDay >= 0 && hourOfDay < 8");
            // Only hour and minute are reset, so seconds and milliseconds carry over from the
            // current time; at 05:00:20 the target is 08:00:20.
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            long scheduleTime = calendar.getTimeInMillis();
            long interval = scheduleTime - currentTimeMillis;
            if (interval >= AlarmManager.INTERVAL_HOUR * 4) {
                log("interval >= AlarmManager.INTERVAL_HOUR * 4");
                return currentTimeMillis + AlarmManager.INTERVAL_HOUR * 4;
            }
            if (interval >= AlarmManager.INTERVAL_HOUR) {
                log("interval >= AlarmManager.INTERVAL_HOUR");
                return scheduleTime;
            } else {
                log("interval < AlarmManager.INTERVAL_HOUR");
            }
        }
        return nextScheduleTime;
    }

    /**
     * One receiver handles system time, screen and connectivity broadcasts plus the two
     * app-defined actions; only screen-on, connectivity and the alarm action can start a fetch.
     */
    private void registerReceiver() {
        if (context != null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if (!TextUtils.isEmpty(action)) {
                            if (action.equals(Intent.ACTION_DATE_CHANGED)) {
                                log("onReceive == Intent.ACTION_DATE_CHANGED");
                                // Time broadcasts are only forwarded to listeners: date change as
                                // 1, time change as 2 and the per-minute tick as 3.
                                sendMessage(1);
                            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                                log("onReceive == Intent.ACTION_TIME_TICK");
                                sendMessage(3);
                            } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                                log("onReceive == Intent.ACTION_TIME_CHANGED");
                                sendMessage(2);
                            }
                            else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                                log("onReceive == Intent.ACTION_SCREEN_ON");
                                // Fetches only when the last success is older than
                                // refreshInterval; offline, the fetch is deferred to the next
                                // connectivity broadcast through pendingRequest.
                                long currentTimeMillis = System.currentTimeMillis();
                                if (currentTimeMillis - lastUpdateTime > refreshInterval) {
                                    if (DeviceConfig.isNetworkAvailable(context)) {
                                        requestWeatherData(false);
                                    } else {
                                        pendingRequest = true;
                                    }
                                }

                            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                                log("onReceive == ConnectivityManager.CONNECTIVITY_ACTION");
                                // Fetches only when a request was deferred; the flag is cleared
                                // before fetching, so repeated connectivity broadcasts start one
                                // fetch, not several.
                                if (DeviceConfig.isNetworkAvailable(context)) {
                                    if (pendingRequest) {
                                        pendingRequest = false;
                                        requestWeatherData(false);
                                    }
                                }

                            } else if (action.equals("com.jiubang.ggheart.innerwidgets.goweatherwidget.ACTION_SCHEDULE_REQUEST_WEATHER_DATA")) {
                                log("onReceive == GLGoWeatherConsts.Action.ACTION_SCHEDULE_REQUEST_WEATHER_DATA");
                                if (DeviceConfig.isNetworkAvailable(context)) {
                                    requestWeatherData(false);
                                } else {
                                    pendingRequest = true;
                                }
                                // Re-armed on every firing, whether or not a fetch could run,
                                // because each alarm fires only once.
                                scheduleRequest();
                            } else if (action.equals("com.jiubang.ggheart.innerwidgets.goweatherwidget.ACTION_SHOW_SETTING_FRAME")) {
                                log("onReceive == GLGoWeatherConsts.Action.ACTION_SHOW_SETTING_FRAME");
                                // Only forwarded to listeners, as code 12.
                                sendMessage(12);
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.jiubang.ggheart.innerwidgets.goweatherwidget.ACTION_SCHEDULE_REQUEST_WEATHER_DATA");
            filter.addAction("com.jiubang.ggheart.innerwidgets.goweatherwidget.ACTION_SHOW_SETTING_FRAME");
            // From API 33 on a receiver of app-defined actions must say whether other apps may send.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * receiver is cleared after unregistering, so a second call does nothing instead of
     * unregistering twice, which Android rejects with an exception.
     */
    private void unregisterReceiver() {
        if ((receiver != null) && (context != null)) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void initHandler() {
        // Bound to the main looper, so its messages change requesting, welcomeFinished and
        // retryCount on the main thread, and the runnables posted by dispatch also run there.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg != null) {
                    switch (msg.what) {
                        // Ends a request: the only place requesting returns to false.
                        case 8:
                            requesting = false;
                            break;

                        // Delayed retry while the cross-process flag is not yet enabled. On the
                        // 11th retry, after about 110 seconds of 10-second waits, the flag is
                        // treated as set so the fetch goes ahead anyway. Passing true lets an
                        // offline attempt show the network toast.
                        case 16:
                            retryCount++;
                            if (retryCount > 10) {
                                welcomeFinished = true;
                            }
                            requestWeatherData(true);
                            break;

                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Weather is fetched only while enabled; enabling fetches it at once.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            requestWeatherData(false);
        }
    }

    /**
     * Does nothing when released or disabled. Otherwise, with a network and no fetch in flight, it
     * marks requesting, sends code 4, fetches at once for any stored coordinates and also starts a
     * fresh location fix, which can lead to a second fetch. withoutNetworkMessage lets an offline
     * call show the network-error toast, at most once per instance.
     */
    public void requestWeatherData(boolean withoutNetworkMessage) {
        if (context == null || !enabled) {
            return;
        }

        if (!welcomeFinished) {
            welcomeFinished = CrossProcessMessage.getMessage(context, "wellcom_page_finish").isEnabled();
        }

        // While the flag is not enabled, message 16 retries in 10 s; if the manager is disabled or
        // released meanwhile, the retry returns early and the chain stops.
        if (!welcomeFinished) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(16, 10 * 1000);
            }
        } else {
            boolean networkAvailable = DeviceConfig.isNetworkAvailable(context);
            if (!networkAvailable) {
                if (withoutNetworkMessage) {
                    LauncherActivity launcherActivity = LauncherApplication.getInstance().getLauncherActivity();
                    if (!errorToastShown && launcherActivity != null && launcherActivity.isResumed()) {
                        errorToastShown = true;
                        Toast.makeText(context, R.string.go_weather_network_error_message, Toast.LENGTH_SHORT).show();
                    }
                }
                // Offline: listeners get code 6, and requesting is left as it was.
                sendMessage(6);
            } else {
                if (!canRequest()) {
                    // A fetch is already in flight, so code 9 carries the requesting flag, which
                    // is always true at this point.
                    Message message = new Message();
                    message.what = 9;
                    message.obj = requesting;
                    dispatch(message);
                } else {
                    requesting = true;
                    sendMessage(4);
                    // Coordinates from the last successful fix, saved as strings by onLocation;
                    // when both exist, the old position is fetched straight away while a new fix
                    // is sought.
                    String latitude = Preferences.getInstance(context).getString("key_latitude", null);
                    String longitude = Preferences.getInstance(context).getString("key_longitude", null);
                    if (latitude != null && longitude != null &&
                            !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                        double lat = Double.parseDouble(latitude);
                        double lng = Double.parseDouble(longitude);
                        fetchWeatherData(lat, lng);
                    }
                    // First attempt: priority 1 with timeout 15; onLocationError escalates from
                    // here.
                    startLocation(0, 1, 15);
                }
            }
        }
    }

    private void log(Object obj) {
        // Debug logging is disabled
    }

    /**
     * Needs coarse location permission. With it, locating starts at once; if it is missing while
     * the launcher activity exists, PermissionChecker asks and its result callback decides; in the
     * remaining case message 8 ends the request.
     */
    private void startLocation(final int type, final int priority, final int timeout) {
        log("doStartLocation===================================" + locationRequester);

        LauncherActivity launcherActivity = LauncherApplication.getInstance().getLauncherActivity();
        boolean hasPermission = PermissionChecker.getInstance().hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        Log.i("dev.tester", "是否有权限:\t"+hasPermission);
        // Without the launcher's activity there is nobody to ask, so nothing is located.
        if (!hasPermission && launcherActivity != null) {
            PermissionChecker.getInstance().requestPermissions(launcherActivity, 1, new PermissionChecker.Callback() {
                @Override
                public void onResult(String[] permissions, int[] grantResults) {
                    boolean granted = false;
                    // Scans the returned permission and result pairs; only a granted
                    // coarse-location entry starts locating, and any other outcome posts 8 so
                    // requesting is released.
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                                && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            granted = true;
                            requestLocation(locationRequester, type, priority, timeout);
                        }
                    }
                    if (!granted && handler != null) {
                        handler.sendEmptyMessage(8);
                    }

                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else if (hasPermission) {
            requestLocation(locationRequester, type, priority, timeout);
        } else if (handler != null) {
            handler.sendEmptyMessage(8);
        }
    }

    /**
     * Runs one locating attempt with the given type, priority and timeout and maps its outcomes:
     * errors, and results other than 4, escalate through onLocationError; result 4 falls back to
     * stored coordinates; a fix is stored and fetched.
     */
    private void requestLocation(LocationRequester locationRequester, final int type, final int priority, final int timeout) {
        if (this.locationRequester != null) {
            this.locationRequester.startLocating(type, priority, timeout, new LocationCallback() {
                        @Override
                        public void onError(int errorCode) {
                            log("onLocationFailed================================" + errorCode);
                            LauncherActivity launcherActivity = LauncherApplication.getInstance().getLauncherActivity();
                            // The open-network toast appears at most once, only for error code 2,
                            // only before any data has been parsed and only over a resumed
                            // launcher activity.
                            if (!locationToastShown && weatherItems == null) {
                                if (errorCode == 2) {
                                    if (launcherActivity != null && launcherActivity.isResumed()) {
                                        locationToastShown = true;
                                        Toast.makeText(context, R.string.xscreen_open_network_tips, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            onLocationError(type, priority, errorCode);
                        }

                        @Override
                        public void onResult(int resultCode) {
                            if (resultCode == 4) {
                                log("onLocationTimeout == 定位失败");
                                startNextLocationWay();
                            } else {
                                // Any result other than 4 is treated as error 9 and escalates.
                                onLocationError(type, priority, 9);
                            }
                        }

                        @Override
                        public void onStage(int tag) {

                        }

                        @Override
                        public void onLocation(Location loc) {
                            // Coordinates are saved as decimal strings, so later calls to
                            // requestWeatherData and startNextLocationWay can fetch without a new
                            // fix; code 15 goes out before this fetch starts.
                            double latitude = loc.getLatitude();
                            double longitude = loc.getLongitude();

                            log("定位成功:" + latitude + "," + longitude);
                            Preferences.getInstance(context).putString("key_latitude", String.valueOf(latitude));
                            Preferences.getInstance(context).putString("key_longitude", String.valueOf(longitude));

                            sendMessage(15);
                            fetchWeatherData(latitude, longitude);
                        }
                    }
            );
        }
    }

    /**
     * Builds the URL and queues one HTTP request whose callback handles the reply. Offline, it
     * shows a toast at most once per instance, posts 8 and sends 6 without building a request.
     */
    private void fetchWeatherData(double latitude, double longitude) {
        if (!DeviceConfig.isNetworkAvailable(context)) {
            if (context != null) {
                LauncherActivity launcherActivity = LauncherApplication.getInstance().getLauncherActivity();
                if (!requestToastShown && launcherActivity != null && launcherActivity.isResumed()) {
                    requestToastShown = true;
                    Toast.makeText(context, R.string.go_weather_network_error_message, Toast.LENGTH_SHORT).show();
                }
            }
            if (handler != null) {
                handler.sendEmptyMessage(8);
            }
            sendMessage(6);
        } else {
            String weatherUrl = getWeatherUrl(latitude, longitude);
            log("requestWeatherData() -- :" + weatherUrl);
            com.gau.a.a.d.a request = null;
            try {
                // The callback's three methods: b only logs; the a taking t processes the reply
                // and always posts 8 at its end; the a taking an int error code saves the failure
                // time, posts 8 and sends 6.
                request = new com.gau.a.a.d.a(weatherUrl, new c_2() {
                    @Override
                    public void b(com.gau.a.a.d.a request) {
                        log("THttpRequest -- onStart=================");
                    }

                    @Override
                    public void a(com.gau.a.a.d.a request, com.gau.a.a.e.b t) {
                        log("THttpRequest -- onFinish=================");
                        if (t != null) {
                            try {
                                if (t.a() != null) {
                                    Object responseObject = t.a();
                                    log("responseObject:" + responseObject.toString());
                                    // The value of t.a() must be a JSON string whose head holds
                                    // result; a failed cast or a missing key lands in the catch
                                    // below, which saves the failure time and sends 6.
                                    JSONObject jasonObject = new JSONObject((String) responseObject);
                                    JSONObject head = jasonObject.getJSONObject("head");
                                    int result = head.getInt("result");
                                    // Result 1 brings new data; result 2 re-sends the previous
                                    // weatherItems unchanged; any other value counts as a failure
                                    // after the switch.
                                    switch (result) {
                                        case 1: {
                                            // 缓存数据到 SharedPreferences
                                            if (context != null) {
                                                // The raw JSON is cached before parsing, so the
                                                // cache is overwritten even when parsing then fails;
                                                // commit writes synchronously on the thread running
                                                // this callback.
                                                SharedPreferences preferences = context.getSharedPreferences(
                                                        "name_sharedpreferences_weather_data_cache",
                                                        Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = preferences.edit();
                                                editor.putString("key_go_weather_data_cache", jasonObject.toString());
                                                editor.commit();
                                            }

                                            // 解析到 themeItem 里
                                            ThemeItem[] parsed = parseWeatherData(jasonObject);
                                            if (parsed == null) {
                                                // Thrown so that an incomplete reply reaches the
                                                // catch below and counts as a failure, leaving the
                                                // previous weatherItems in place.
                                                throw new IllegalStateException("Incomplete weather data");
                                            }
                                            weatherItems = parsed;
                                            // Only the current-weather slot is normalized; the
                                            // forecast slots keep their raw values.
                                            normalizeItem(weatherItems[7]);
                                            // 发送到消息接收着
                                            Message message = new Message();
                                            message.what = 5;
                                            message.obj = weatherItems;
                                            dispatch(message);
                                        }
                                        break;
                                        case 2: {
                                            Message message = new Message();
                                            message.what = 5;
                                            message.obj = weatherItems;
                                            dispatch(message);
                                        }
                                        break;

                                        default:
                                            break;
                                    }
                                    // Results 1 and 2 both count as success: the time is saved to
                                    // preferences, and lastUpdateTime restarts the screen-on
                                    // refresh clock.
                                    if (result == 1 || result == 2) {
                                        saveLastSuccessTime(System.currentTimeMillis());
                                        lastUpdateTime = System.currentTimeMillis();
                                    } else {
                                        saveLastFailedTime(System.currentTimeMillis());
                                        sendMessage(6);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                saveLastFailedTime(System.currentTimeMillis());

                                sendMessage(6);
                            }
                        }
                        log(weatherItem);
                        if (handler != null) {
                            handler.sendEmptyMessage(8);
                        }
                    }

                    @Override
                    public void a(com.gau.a.a.d.a httpRequest, int errorCode) {
                        log("THttpRequest -- onException=================");
                        saveLastFailedTime(System.currentTimeMillis());
                        if (handler != null) {
                            handler.sendEmptyMessage(8);
                        }
                        sendMessage(6);
                    }
                });

            } catch (Exception e) {
                // If building the request throws, request stays null and nothing is queued;
                // posting 8 here ends the request.
                e.printStackTrace();
                if (handler != null) {
                    handler.sendEmptyMessage(8);
                }
                sendMessage(6);
            }

            // The request is configured with 10, 3 and a StringResponseParser and then handed to
            // httpQueue; after release httpQueue is null and nothing is sent.
            if (request != null && httpQueue != null) {
                request.c(10);
                request.b(3);
                request.a(new StringResponseParser());
                httpQueue.a(request);
            }
        }
    }

    /**
     * Builds eight entries from the weather object: indexes 0 to 6 from the first seven forecasts,
     * index 7 from city and currentWeather. A missing key, a wrong type or fewer than seven
     * forecasts throws and makes the whole result null; a null input also returns null.
     */
    private ThemeItem[] parseWeatherData(JSONObject jasonObject) {
        ThemeItem[] items = null;
        if (jasonObject != null) {
            try {
                items = new ThemeItem[8];
                JSONObject jsonObjectWeather = jasonObject.getJSONObject("weather");
                JSONArray forecasts = jsonObjectWeather.getJSONArray("forecasts");
                // Forecast entries get status, status type, wind and high/low only; their city,
                // country, temperature and humidity keep the defaults null, 0.0 and 0.
                for (int i = 0; i < items.length - 1; i++) {
                    JSONObject forecastObject = forecasts.getJSONObject(i);
                    items[i] = new ThemeItem();

                    String status = forecastObject.getString("status");
                    items[i].setStatus(status);

                    int statusType = forecastObject.getInt("statusType");
                    items[i].setStatusType(statusType);

                    int windDirType = forecastObject.getInt("windDirType");
                    items[i].setWindDirType(windDirType);

                    float windForceInt = (float) forecastObject.getDouble("windForceInt");
                    items[i].setWindSpeed(windForceInt);
                    int high = forecastObject.getInt("high");
                    items[i].setHigh(high);
                    int low = forecastObject.getInt("low");
                    items[i].setLow(low);
                }

                // The last slot holds the current weather
                items[7] = new ThemeItem();
                JSONObject cityObject = jsonObjectWeather.getJSONObject("city");
                String city = cityObject.getString("city");
                items[7].setCity(city);

                String country = cityObject.getString("country");
                items[7].setCountry(country);

                JSONObject currentWeatherObject = jsonObjectWeather.getJSONObject("currentWeather");
                double realTemp = currentWeatherObject.getDouble("realTemp");
                items[7].setTemperature(realTemp);

                String status = currentWeatherObject.getString("status");
                items[7].setStatus(status);

                int statusType = currentWeatherObject.getInt("statusType");
                items[7].setStatusType(statusType);

                int windDirType = currentWeatherObject.getInt("windDirType");
                items[7].setWindDirType(windDirType);

                // For current weather the wind value is read from windStrengthInt, while forecasts
                // use windForceInt.
                float windForceInt = (float) currentWeatherObject.getDouble("windStrengthInt");
                items[7].setWindSpeed(windForceInt);

                int humidity = currentWeatherObject.getInt("humidity");
                items[7].setHumidity(humidity);

                int high = currentWeatherObject.getInt("high");
                items[7].setHigh(high);

                int low = currentWeatherObject.getInt("low");
                items[7].setLow(low);
            } catch (Exception e) {
                e.printStackTrace();
                items = null;
            }
        }

        return items;
    }

    /**
     * Replaces a null or empty city, country or status with "N/a", and a temperature below -9999
     * with Double.MAX_VALUE: -10000.0 becomes Double.MAX_VALUE, while -40.0 is kept. A null item
     * is ignored.
     */
    private void normalizeItem(ThemeItem weatherItem) {
        if (weatherItem != null) {
            String city = weatherItem.getCity();
            weatherItem.setCity(city == null || TextUtils.isEmpty(city) ? "N/a" : city);

            String country = weatherItem.getCountry();
            weatherItem.setCountry(country == null || TextUtils.isEmpty(country) ? "N/a" : country);

            double temp = weatherItem.getTemperature();
            weatherItem.setTemperature(temp < -9999.0 ? Double.MAX_VALUE : temp);

            String status = weatherItem.getStatus();
            weatherItem.setStatus(status == null || TextUtils.isEmpty(status) ? "N/a" : status);

        }
    }

    /** The setting holding the weather service's base URL; unset, the service's own. */
    public static final String KEY_WEATHER_BASE_URL = "key_weather_base_url";

    /**
     * Appends the forecast path and a query of language, SDK level, the fixed ps, chan and h
     * values, client version, device ID and position. Values are appended as they are; for lat
     * 51.5 and lng -0.12 the query ends latlng=51.5,-0.12&h=24.
     */
    private String buildWeatherUrl(double lat, double lng) {
        StringBuffer url = new StringBuffer();
        url.append(Preferences.getInstance(context).getString(KEY_WEATHER_BASE_URL,
                "https://" + "weather-service" + ".example"));
        url.append("/forecast/weather/getNearestWeather?");

        String lang = Locale.US.toString();
        // The language is the resource configuration's locale, such as en_US, with the default
        // locale used when there is no context.
        if (context != null) {
            lang = context.getResources().getConfiguration().locale.toString();
        } else {
            lang = Locale.getDefault().toString();
        }

        url.append("lang=" + lang);
        url.append("&sys=" + Build.VERSION.SDK_INT);
        url.append("&ps=" + "2.0");
        url.append("&chan=" + "900");
        url.append("&cliVersion=" + DeviceConfig.getVersionCode(context));
        url.append("&cliId=" + DeviceConfig.getDeviceId(context));
        url.append("&latlng=" + lat + "," + lng);
        url.append("&h=" + "24");

        return url.toString();
    }

    private String getWeatherUrl(double lat, double lng) {
        return buildWeatherUrl(lat, lng);
    }

    /**
     * Escalates one step per failure: priority 1 retries at priority 2 with timeout 10, priority 2
     * retries at priority 3 with timeout 30, and priority 3 falls back to stored coordinates.
     * Within each priority, every error code takes the same step.
     */
    private void onLocationError(final int type, final int priority, int errorCode) {
        switch (priority) {
            case 1: {
                switch (errorCode) {
                    case 6:
                    case 7:
                        startLocation(priority, 2, 10);
                        break;

                    default:
                        startLocation(priority, 2, 10);
                        break;
                }
            }
            break;

            case 2: {
                switch (errorCode) {
                    case 2:
                    case 1:
                        startLocation(priority, 3, 30);
                        break;

                    default:
                        startLocation(priority, 3, 30);
                        break;
                }
            }
            break;

            case 3: {
                log("startNextLocationWay:" + "LocationConstants.WAY_GPS_LOCATION == 定位失败");
                startNextLocationWay();
            }
            break;
        }
    }

    /**
     * Last step after locating fails. With stored coordinates it fetches for them; without them it
     * sends 13 when system location is off or 14 when it is on, then posts 8 and sends 6 to end
     * the request.
     */
    private void startNextLocationWay() {
        boolean useCachedWeatherData = false;

        String latitude = Preferences.getInstance(context).getString("key_latitude", null);
        String longitude = Preferences.getInstance(context).getString("key_longitude", null);
        if (latitude == null || longitude == null || TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {

            if (context != null) {
                if (!TemperatureConverter.isLocationEnabled(context)) {
                    sendMessage(13);
                } else {
                    sendMessage(14);
                }
            }
            useCachedWeatherData = true;
        } else {
            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longitude);
            fetchWeatherData(lat, lng);
        }

        if (useCachedWeatherData) {
            if (handler != null) {
                handler.sendEmptyMessage(8);
            }
            sendMessage(6);
        }
    }

    private boolean canRequest() {
        return !requesting;
    }

    /**
     * Times are stored as decimal strings of epoch milliseconds, so 1000 is saved as "1000".
     */
    private void saveLastSuccessTime(long timeInMillis) {
        Preferences.getInstance(context).putString("key_last_get_weather_data_success_time", timeInMillis + "");
    }

    private void saveLastFailedTime(long timeInMillis) {
        Preferences.getInstance(context).putString("key_last_get_weather_data_failed_time", timeInMillis + "");
    }

    /**
     * Sends a bare code with no payload; delivery is asynchronous through dispatch.
     */
    public void sendMessage(int messageId) {
        Message message = new Message();
        message.what = messageId;
        dispatch(message);
    }

    /**
     * Posts delivery to the main looper, so listeners always run on the main thread and after this
     * call returns, even when it is made there. Every listener receives the same Message object.
     * Nothing is sent after release, since handler and callbacks are then null.
     */
    public void dispatch(final Message msg) {
        if (handler != null && msg != null && callbacks != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because release may null callbacks between
                    // posting and running.
                    if (callbacks != null) {
                        synchronized (callbacks) {
                            for (int i = 0; i < callbacks.size(); i++) {
                                MessageCallback callback = callbacks.get(i);
                                if (callback != null) {
                                    callback.onMessage(msg);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Ignores null and duplicate listeners.
     */
    public void addCallback(MessageCallback callback) {
        if (callbacks != null && callback != null) {
            synchronized (callbacks) {
                if (callbacks != null) {
                    if (!callbacks.contains(callback)) {
                        callbacks.add(callback);
                    }
                }
            }
        }
    }

    public void removeCallback(MessageCallback callback) {
        if (callbacks != null && callback != null) {
            synchronized (callbacks) {
                if (callbacks != null) {
                    if (callbacks.contains(callback)) {
                        callbacks.remove(callback);
                    }
                }
            }
        }
    }

    /**
     * Returns false and does nothing while any listener is registered; otherwise it drops the
     * list, unregisters the receiver and nulls the collaborators and context, so later calls on
     * this instance return early.
     */
    public boolean release() {
        if (callbacks != null) {
            synchronized (callbacks) {
                if (callbacks != null) {
                    if (!callbacks.isEmpty()) {
                        return false;
                    }
                }
            }
            callbacks = null;
        }

        log("GLGoWeatherControler=======cleanup");
        unregisterReceiver();

        locationRequester = null;
        httpQueue = null;
        weatherItem = null;
        handler = null;
        context = null;
        // the next user gets a working instance
        sInstance = null;

        return true;
    }
}
