/*
 * Returns the text in the raw resource R.raw.svn, trimmed and cut to its first 64 bytes, or "1" if
 * reading fails.
 */
package com.melviria.launcherstyleoppof5theme.common.util;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 自动根据当前版本获得revision号
 * 
 */
public class RevisionReader {

    public static String readRevision() {
        InputStream inputStream = null;
        // 异常的时候默认给出的svn版本号是1
        String data = "1";
        try {
            byte buf[] = new byte[64];
            inputStream = LauncherApplication.getInstance().getResources()
                    .openRawResource(R.raw.svn);
            // A single read fills at most 64 bytes. On an empty resource read returns -1, and the
            // negative array size below throws; the Exception branch catches it and leaves the
            // default "1".
            int len = inputStream.read(buf);
            byte buf1[] = new byte[len];
            for (int i = 0; i < len; i++) {
                buf1[i] = buf[i];
            }
            // The bytes are decoded with the platform default charset.
            data = new String(buf1);
            data = data.trim();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even after a failure; a close error is only printed, so the
            // value read so far is still returned.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
