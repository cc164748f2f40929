/*
 * Keeps the launcher window's pixel format and background in step with the system wallpaper. One
 * shared instance, created by the first getInstance call, holds the application context, a weak
 * reference to the activity, and the current wallpaper bitmap and drawable. After
 * registerReceiver2, a wallpaper-changed broadcast posts onWallpaperChanged(true) to the handler.
 * updateWallpaper then either drops the bitmap for a live wallpaper or loads, moves and scales the
 * static one. The usingDefault flag it leaves decides the window format set in updateWindowFormat
 * and whether applyOffsets scrolls the system wallpaper.
 */
package com.melviria.launcherstyleoppof5theme.common.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.go.gl.GLActivity;
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.view.GLContentView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.workspace.WallpaperHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class WallpaperController {


    /**
     * Later getInstance calls return this instance and ignore their activity argument.
     */
    private static WallpaperController instance;
    private final WallpaperManager wallpaperManager;
    /**
     * Held weakly so the controller does not keep a finished activity alive; every use checks for
     * null first.
     */
    private WeakReference<Activity> activityRef;

    /**
     * True when a live wallpaper is set or no drawable is held; the window is then transparent and
     * applyOffsets is active.
     */
    private boolean usingDefault;
    private Bitmap bitmap;
    private Drawable drawable = null;

    /**
     * Wallpaper changed Receiver
     */
    private WallpaperChangeReceiver receiver;


    private static boolean bitmapChanged = false;
    /**
     * Set when the bitmap came from getDrawable or is the same object as before; the
     * live-wallpaper branch then does not recycle it.
     */
    private boolean bitmapShared = false;
    /**
     * window pixel format can be translucent
     */
    private boolean translucent = false;
    /**
     * Ends up false after construction, so only the getWallpaperInfo result selects the
     * live-wallpaper branch.
     */
    private boolean persistentSupported;
    private Context context;
    private boolean initialized = true;

    private WallpaperController(Activity activity) {
        context = activity.getApplicationContext();
        wallpaperManager = WallpaperManager.getInstance(activity.getApplicationContext());

        activityRef = new WeakReference<Activity>(activity);

        persistentSupported = Build.VERSION.SDK_INT >= 14;
        if (persistentSupported) {
            setActivityPersistent(activity, false);
        }
        persistentSupported = false;
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The first call needs a
     * thread with a Looper, because the no-argument handler field binds to that thread.
     */
    public static synchronized WallpaperController getInstance(Activity inst) {
        if (instance == null) {
            instance = new WallpaperController(inst);
        }
        return instance;
    }

    private void setActivityPersistent(Activity activity, boolean persistent) {
        if (activity != null) {
            try {
                // Looked up by reflection; any failure, including a missing method, is logged at
                // info level and ignored.
                Method method = activity.getClass().getMethod("setPersistent",
                        new Class[] {boolean.class});
                method.invoke(activity, persistent);
            } catch (Throwable e) {
                Log.i("wallpaperControler", "setPersistent" + e.getMessage());

            }
        }
    }

    /**
     * Registers on the application context so the receiver is not tied to one activity;
     * unregisterReceiver2 uses the same context.
     */
    public void registerReceiver2(Context context) {
        if (context != null) {
            receiver = new WallpaperChangeReceiver(this);
            IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver2(Context context) {
        if (context != null) {
            if (receiver != null) {
                try {
                    context.getApplicationContext().unregisterReceiver(receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Sets the bundled default image as the wallpaper on TaskRunner rather than on the calling
     * thread.
     */
    public void loadDefaultWallpaperAsync(final Context context) {
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                WallpaperHelper.setWallpaperFromResource(context, context.getResources(), R.drawable.ll_defaulwallpaper_b);
            }
        });
    }


    public void onWallpaperChanged(boolean async) {
        if (activityRef != null) {
            updateWallpaper(async);
        }
    }

    private void updateWallpaper(boolean async) {
        boolean success = false;
        if (handler == null) {
            return;
        }
        Object wallParams = null;
        boolean lookupFailed = false;
        try {
            // Queried reflectively. A non-null result means a live wallpaper is set, and a failed
            // lookup counts as no live wallpaper.
            Method method = wallpaperManager.getClass().getMethod("getWallpaperInfo");
            wallParams = method.invoke(wallpaperManager);
        } catch (Throwable e) {
            lookupFailed = true;
        }
        // a live wallpaper is set: drop the bitmap and let the window stay transparent
        if (persistentSupported || (!lookupFailed && wallParams != null)) {
            if (bitmap != null && !bitmapShared && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            drawable = null;
            usingDefault = true;
            updateWindowFormat(usingDefault);
            return;
        }
        // A cached drawable is reused unless the caller asks for a reload with async true, as the
        // broadcast path does.
        if (drawable == null || async) {
            try {
                Bitmap curBitmap = bitmap;
                // peekDrawable gives the already loaded wallpaper or null; only in the null case
                // does getDrawable load it, and that bitmap is marked shared.
                drawable = wallpaperManager.peekDrawable();
                if (drawable == null) {
                    drawable = wallpaperManager.getDrawable();
                    bitmapShared = true;
                } else {
                    bitmapShared = false;
                }
                // A drawable that is not a BitmapDrawable throws ClassCastException here; it is
                // caught below, so success stays false and no scaling happens.
                bitmap = ((BitmapDrawable) drawable).getBitmap();

                // When the bitmap object changed, the old one's native copy is released and the
                // new one is copied to native memory. Its Java pixels are recycled only if that
                // copy succeeded, which bitmapChanged records.
                if (canRecycleBitmap()) {
                    if (curBitmap != bitmap && curBitmap != null) {
                        if (bitmap.isRecycled()) {
                            bitmapChanged = true;
                        } else {
                            BitmapTexture.releaseBitmapNativeMemory(curBitmap);

                            if (BitmapTexture.saveBitmapToNativeMemory(bitmap, false)) {
                                bitmap.recycle();
                                bitmapChanged = true;
                            } else {
                                bitmapChanged = false;
                            }
                        }
                    }
                }

                if (curBitmap == bitmap) {
                    bitmapShared = true;
                } else if (curBitmap != bitmap && curBitmap != null) {
                    curBitmap.recycle();
                }

                success = true;
            } catch (OutOfMemoryError e) {
                // Running out of memory clears the drawable, so the window falls back to the
                // transparent default below.
                drawable = null;
                e.printStackTrace();
            } catch (Exception e) {
                e.fillInStackTrace();

            }
        }
        usingDefault = false;
        if (drawable == null) {
            usingDefault = true;
        }
        if (success) {
            if (drawable != null) {
                drawable = scaleToScreen(drawable);
            }
        }
        updateWindowFormat(usingDefault);
    }

    /**
     * Returns false only for one build product running release 4.4.2; on that device the
     * native-memory swap is skipped.
     */
    private boolean canRecycleBitmap() {
        return (!Build.PRODUCT.equalsIgnoreCase("omni_maguro")) || (Build.VERSION.RELEASE.equalsIgnoreCase("4.4.2") == false);
    }


    /**
     * Scales only in portrait, and only when the drawable is smaller than the screen in either
     * dimension. The larger ratio keeps the aspect ratio and still covers the screen.
     */
    private Drawable scaleToScreen(Drawable drawable) {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                Configuration configuration = activity.getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int w = drawable.getIntrinsicWidth();
                    int h = drawable.getIntrinsicHeight();



                    int wallpaperWidth = ScreenUtils.getScreenWidth(context);
                    int wallpaperHeight = ScreenUtils.getScreenHeight(context);
                    if (ScreenUtils.hasPhysicalNavigationBar(context)) {
                        wallpaperHeight += ScreenUtils.getNavigationBarHeight(context);
                    }

                    if (w < wallpaperWidth || h < wallpaperHeight) {

                        // Example: a 1000x1000 image on a 1080x1920 screen gives rx 1.08 and ry
                        // 1.92. Ratio 1.92 yields 1920x1920, which covers the full height.
                        float rx = (float) wallpaperWidth / w;
                        float ry = (float) wallpaperHeight / h;
                        float ratio;
                        if (rx > ry) {
                            ratio = rx;
                        } else {
                            ratio = ry;
                        }

                        int width = (int) (w * ratio);
                        int height = (int) (h * ratio);
                        try {
                            drawable = BitmapUtil.scaleDrawable(drawable, width, height, activity.getResources(), bitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        return drawable;
    }


    private void updateWindowFormat(boolean defaultWallpaper) {
        if (activityRef != null) {
            GLActivity activity = (GLActivity) activityRef.get();
            if (activity != null) {
                GLContentView view = activity.getGlContentView();
                if (view != null) {
                    Window window = activity.getWindow();
                    // With a drawable loaded, the background is removed and the format is RGB_565
                    // unless translucent is set. Otherwise the window becomes transparent so the
                    // system wallpaper shows through.
                    if (!defaultWallpaper) {
                        view.changePixelFormat(translucent);
                        window.setBackgroundDrawable(null);
                        if (translucent) {
                            window.setFormat(PixelFormat.RGBA_8888);
                        } else {
                            window.setFormat(PixelFormat.RGB_565);
                        }
                        MessageDispatcher.getInstance().sendMessage(-1, 1, 3, null);


                    } else {
                        view.changePixelFormat(true);
                        window.setBackgroundDrawable(new ColorDrawable(0));
                        window.setFormat(PixelFormat.TRANSPARENT);
                        MessageDispatcher.getInstance().sendMessage(-1, 1, 3, null);

                    }
                }
            }
        }

    }
    /**
     * Acts only while usingDefault is true. Example: 5 pages give offset steps of 0.25, and
     * offsetX 540 in a range of 2160 gives offset 0.25. One page or a zero range divides by zero
     * in float arithmetic, giving infinity or NaN instead of an exception. Failures are ignored.
     */
    public void applyOffsets(View v, int scrollingPageWidth, int offsetX, int currentPageScrollRange) {
        if (usingDefault) {
            if (v != null) {
                try {
                    Method method = wallpaperManager.getClass().getMethod("setWallpaperOffsetSteps", new Class[] {float.class, float.class});
                    method.invoke(wallpaperManager, 1.0f / (scrollingPageWidth - 1), 0);
                    float value = (float) offsetX / currentPageScrollRange;
                    wallpaperManager.setWallpaperOffsets(v.getWindowToken(), value, 0);
                } catch (Exception e) {
                }
            }

        }

    }

    /**
     * Wallpaper changed broadcast receiver
     *
     */
    private static class WallpaperChangeReceiver extends BroadcastReceiver {
        /**
         * Weak so the registered receiver does not keep the controller alive.
         */
        private WeakReference<WallpaperController> controllerRef;

        WallpaperChangeReceiver(WallpaperController controller) {
            controllerRef = new WeakReference<WallpaperController>(controller);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (controllerRef != null) {
                final WallpaperController controller = controllerRef.get();
                if (controller != null) {
                    if (controller.handler != null) {
                        // Moves the reload onto the handler's thread with no delay.
                        controller.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                controller.onWallpaperChanged(true);
                            }
                        }, 0);
                    }
                }
            }
        }
    }

    /**
     * Message 2 reapplies the window format for the current usingDefault value.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    updateWindowFormat(usingDefault);
                    break;
            }
        };
    };

    /**
     * Null while a live wallpaper is set or when no wallpaper could be loaded.
     */
    public Drawable getDrawable() {
        return drawable;
    }



}
