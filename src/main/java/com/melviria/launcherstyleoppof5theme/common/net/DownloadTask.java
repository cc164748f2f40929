package com.melviria.launcherstyleoppof5theme.common.net;

import com.gau.a.a.c_2;
import com.gau.a.a.d.a;
import com.gau.a.a.e.b;
import com.melviria.launcherstyleoppof5theme.common.net.download.FileDownloader;
import com.melviria.launcherstyleoppof5theme.common.net.download.ProgressListener;
import com.melviria.launcherstyleoppof5theme.common.net.download.StringDownloader;

import java.io.IOException;

import org.a.b.s;

/**
 * One request of the DownloadManager: reads the answer's body into a file (when it has a save
 * path) or a string, and hands the result or the failure to its callback. A cancelled task stops
 * a file download and tells its callback nothing more.
 */
public class DownloadTask<T> implements c_2, com.gau.a.a.c.b, ProgressListener {

    private final DownloadCallback<T> callback;
    private final String savePath;
    private final boolean append;
    private final long uploadLength;
    private final FileDownloader fileDownloader = new FileDownloader();
    private volatile boolean cancelled;

    /**
     * @param savePath where the body goes, or null to read it as a string
     * @param uploadLength the length of the body sent, told as progress once it is sent; 0 for none
     */
    DownloadTask(DownloadCallback<T> callback, String savePath, boolean append, long uploadLength) {
        this.callback = callback;
        this.savePath = savePath;
        this.append = append;
        this.uploadLength = uploadLength;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        fileDownloader.cancel();
        DownloadManager.forget(this);
    }

    @Override
    public b a(a request, s response) throws IOException {
        if (uploadLength > 0) {
            onProgress(uploadLength, uploadLength, true);
        }
        Object result = savePath != null
                ? fileDownloader.download(response.b(), this, savePath, append)
                : new StringDownloader().downloadString(response.b(), null, "UTF-8");
        return new com.gau.a.a.e.a(0, result);
    }

    @Override
    public void onProgress(long total, long current, boolean finished) {
        if (!cancelled) {
            callback.onProgress(total, current);
        }
    }

    @Override
    public void b(a request) {
        if (!cancelled) {
            callback.onStart();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void a(a request, b result) {
        DownloadManager.forget(this);
        if (!cancelled) {
            callback.onSuccess((T) result.a());
            callback.onFinish();
        }
    }

    @Override
    public void a(a request, int errorCode) {
        DownloadManager.forget(this);
        if (!cancelled) {
            String message = "request failed: " + errorCode;
            callback.onException(new IOException(message), errorCode, message);
            callback.onFinish();
        }
    }
}
