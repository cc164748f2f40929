package com.melviria.launcherstyleoppof5theme.common.net;

import android.content.Context;

import com.gau.a.a.a_2;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The theme store's traffic with its server: theme lists, one theme, packages, reports and
 * uploads, sent one after another by the com.gau.a.a request queue. The server's address is the
 * preference "store_server_url", by default the string of the same name.
 */
public class DownloadManager {

    public static final String KEY_SERVER_URL = "store_server_url";

    private static DownloadManager instance;

    private final Context context;
    private final a_2 queue;
    private final Set<DownloadTask<?>> tasks = new HashSet<DownloadTask<?>>();

    private DownloadManager(Context context) {
        this.context = context;
        queue = new a_2(context);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The id a report names its sender by. */
    public static String getDeviceId(Context context) {
        return String.valueOf(DeviceConfig.getDeviceId(context));
    }

    /** Cancels every request not yet answered. */
    public static synchronized void cancelAll() {
        if (instance != null) {
            for (DownloadTask<?> task : new ArrayList<DownloadTask<?>>(instance.tasks)) {
                task.cancel(true);
            }
        }
    }

    /** Cancels every request and drops the manager; the next getInstance makes a new one. */
    public static synchronized void destroy() {
        cancelAll();
        instance = null;
    }

    public static void release() {
        destroy();
    }

    static synchronized void forget(DownloadTask<?> task) {
        if (instance != null) {
            instance.tasks.remove(task);
        }
    }

    /** Page (from 1) of the themes of one tab type; the callback gets the reply's JSON. */
    public DownloadTask<String> requestThemeList(int page, int pageSize, DownloadCallback<String> callback, int type) {
        return send(serverUrl() + "/themes?type=" + type + "&page=" + page + "&page_size=" + pageSize,
                null, null, callback, null, false);
    }

    /** One theme by its id, in the same JSON as a list page. */
    public DownloadTask<String> requestTheme(String themeId, DownloadCallback<String> callback) {
        return send(serverUrl() + "/theme?theme_id=" + encode(themeId), null, null, callback, null, false);
    }

    /** Saves the body at url to savePath, after what is there when append is set. */
    public DownloadTask<File> download(String url, String savePath, boolean append, DownloadCallback<File> callback) {
        return send(url, null, null, callback, savePath, append);
    }

    /** Sends a packed template zip, naming the preview images inside it. */
    public DownloadTask<String> upload(List<String> previewPaths, String zipPath, DownloadCallback<String> callback) {
        StringBuilder url = new StringBuilder(serverUrl()).append("/upload?");
        for (String path : previewPaths) {
            url.append("preview_path=").append(encode(path)).append('&');
        }
        byte[] zip = null;
        try {
            RandomAccessFile file = new RandomAccessFile(zipPath, "r");
            try {
                zip = new byte[(int) file.length()];
                file.readFully(zip);
            } finally {
                file.close();
            }
        } catch (IOException e) {
            Logger.error(DownloadManager.class, "upload", zipPath, e);
        }
        return send(url.toString(), "application/zip", zip, callback, null, false);
    }

    /** Sends a theme report, a JSON object. */
    public DownloadTask<String> postReport(DownloadCallback<String> callback, String json) {
        return send(serverUrl() + "/report", "application/json", json.getBytes(), callback, null, false);
    }

    private String serverUrl() {
        return Preferences.getInstance(context).getString(KEY_SERVER_URL, context.getString(R.string.store_server_url));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Queues a GET, or a POST of body when it has a content type (failing when body is null). */
    private <T> DownloadTask<T> send(String url, String contentType, byte[] body, DownloadCallback<T> callback,
            String savePath, boolean append) {
        DownloadTask<T> task = new DownloadTask<T>(callback, savePath, append, body == null ? 0 : body.length);
        try {
            if (contentType != null && body == null) {
                throw new IOException("nothing to send");
            }
            com.gau.a.a.d.a request = new com.gau.a.a.d.a(url, task);
            request.a(task);
            if (contentType != null) {
                request.addHeader("Content-Type", contentType);
                request.setMethod("POST", body);
            }
            synchronized (DownloadManager.class) {
                tasks.add(task);
            }
            queue.a(request);
        } catch (IOException e) {
            Logger.error(DownloadManager.class, "send", url, e);
            callback.onException(e, -1, e.getMessage());
            callback.onFinish();
        }
        return task;
    }
}
