/*
 * Writes a response's stream to a file in 1 KB chunks, either from scratch or appended after the
 * bytes already on disk. It reports progress after each chunk and once more at the end. The
 * cancelled flag can be set from another thread through cancel, and it is checked before opening,
 * after opening and before every chunk.
 */
package com.melviria.launcherstyleoppof5theme.common.net.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.a.b.k_2;

public class FileDownloader {
    private volatile boolean cancelled = false;

    /** Stops a running download after its current chunk; see download for what follows. */
    public void cancel() {
        cancelled = true;
    }

    public Object download(k_2 response, ProgressListener listener, String savePath, boolean append)
                throws IOException {
        File file = null;
        long current = 0l;
        InputStream input = null;
        FileOutputStream output;
        byte buff[];

        // A null, empty or whitespace-only path returns null without touching any file.
        if (!TextUtils.isEmpty(savePath) && savePath.trim().length() != 0) {
            file = new File(savePath);
            if (!file.exists()) {
                file.createNewFile();
            }
        } else {
            return file;
        }

        if (cancelled) {
            return file;
        }

        if (append) {
            // When resuming with 500 bytes on disk and b() giving 1000, current starts at 500 and
            // total is 1500.
            current = file.length();
            output = new FileOutputStream(savePath, true);
        } else {
            output = new FileOutputStream(savePath);
        }

        try {
            if (cancelled) {
                return file;
            }

            input = response.a();
            long total = response.b() + current;
            if (current >= total || cancelled) {
                return file;
            }

            buff = new byte[1024];
            while (!cancelled && current < total) {
                int nread = input.read(buff, 0, buff.length);
                // A read of 0, or end of stream (-1), ends the loop, so a short stream finishes
                // early without error.
                if (nread <= 0) {
                    break;
                }
                output.write(buff, 0, nread);
                current += nread;
                listener.onProgress(total, current, false);    // 报告进度
            }

            listener.onProgress(total, current, true);
            // A cancel that stops short of total throws after the final progress report, and
            // finally still closes both streams. listener must be non-null.
            if (cancelled && current < total) {
                throw new IOException("user stop download thread");
            }

            return file;
        } finally {
            if (input != null) {
                input.close();
            }
            output.close();
        }
    }
}
