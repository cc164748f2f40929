package com.melviria.launcherstyleoppof5theme.llstore.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.llstore.data.ThemeInformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads theme preview images, from the store server (http URLs) or from files, off the UI thread
 * and hands them on on the UI thread. With cacheInMemory the bitmaps are kept in memory; with
 * cacheOnDisk downloaded images are kept as files under the app's cache folder.
 */
public class ThemeImageLoader {

    /** Told of one load, on the UI thread; what a listener leaves out does nothing. */
    public static abstract class LoadingListener {
        public void onLoadingStarted(String imageUri, View view) {
        }

        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        public void onLoadingFailed(String imageUri, View view) {
        }

        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;
    private final File diskCache;
    /** The uri each view was last given; a late image for an older uri is not shown. */
    private final Map<ImageView, String> targets = new WeakHashMap<ImageView, String>();
    private volatile boolean cancelled;

    protected ThemeImageLoader(Context context, boolean cacheInMemory, boolean cacheOnDisk) {
        memoryCache = !cacheInMemory ? null
                : new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return value.getByteCount();
                    }
                };
        diskCache = cacheOnDisk ? new File(context.getCacheDir(), "llstore_images") : null;
        if (diskCache != null) {
            diskCache.mkdirs();
        }
    }

    public static ThemeImageLoader create(Context context, boolean cacheInMemory, boolean cacheOnDisk) {
        return new ThemeImageLoader(context, cacheInMemory, cacheOnDisk);
    }

    /** Shows the theme's first preview. */
    public void load(ImageView view, ThemeInformation info) {
        if (!info.previewPaths.isEmpty()) {
            displayImage(view, info.previewPaths.get(0));
        } else {
            targets.remove(view);
        }
    }

    public void displayImage(final ImageView view, String uri) {
        targets.put(view, uri);
        loadImage(uri, new LoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View unused, Bitmap loadedImage) {
                if (imageUri.equals(targets.get(view))) {
                    view.setImageBitmap(loadedImage);
                }
            }
        });
    }

    public void loadImage(final String uri, final LoadingListener listener) {
        Bitmap cached = memoryCache == null ? null : memoryCache.get(uri);
        if (cached != null) {
            listener.onLoadingComplete(uri, null, cached);
            return;
        }
        if (cancelled) {
            listener.onLoadingCancelled(uri, null);
            return;
        }
        listener.onLoadingStarted(uri, null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = cancelled ? null : fetch(uri);
                } catch (IOException e) {
                    Logger.error(ThemeImageLoader.class, "loadImage", uri, e);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            listener.onLoadingCancelled(uri, null);
                        } else if (result == null) {
                            listener.onLoadingFailed(uri, null);
                        } else {
                            if (memoryCache != null) {
                                memoryCache.put(uri, result);
                            }
                            listener.onLoadingComplete(uri, null, result);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch(String uri) throws IOException {
        if (!uri.startsWith("http")) {
            return BitmapUtil.loadBitmap(uri);
        }
        File cached = diskCache == null ? null : new File(diskCache, Integer.toHexString(uri.hashCode()));
        if (cached != null && cached.exists()) {
            return BitmapUtil.loadBitmap(cached.getPath());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new URL(uri).openStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        if (cached != null) {
            FileUtils.writeBytesToFile(bytes.toByteArray(), cached);
        }
        return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
    }

    /** Stops the loads; listeners of those under way hear onLoadingCancelled. */
    public void cancel() {
        cancelled = true;
        for (Runnable dropped : executor.shutdownNow()) {
            dropped.run();
        }
        targets.clear();
    }
}
