/*
 * Reads a whole response stream into memory in 1 KB reads and decodes it with the given charset
 * name. Running byte counts go to an optional listener.
 */
package com.melviria.launcherstyleoppof5theme.common.net.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.a.b.k_2;

public class StringDownloader {
    public Object downloadString(k_2 response, ProgressListener listener, String encoding)
                throws IOException {
        Object object = null;
        long length = 0l;
        ByteArrayOutputStream bytearrayoutputstream;
        long total;
        InputStream input;
        byte buffer1[];

        // A null response returns null rather than an empty string.
        if (response == null) {
            return object;
        } else {
            bytearrayoutputstream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // total is only passed to the listener; reading always continues to end of stream.
            total = response.b();

            input = response.a();
            try {
                while (true) {
                    int i = input.read(buffer);
                    if (i == -1) {
                        break;
                    }
                    bytearrayoutputstream.write(buffer, 0, i);
                    length += i;

                    if (listener != null) {
                        listener.onProgress(total, length, false);
                    }
                }

                if (listener != null) {
                    listener.onProgress(total, length, true);
                }
            } finally {
                // Closes the stream even if reading or a listener throws.
                input.close();
            }

            buffer1 = bytearrayoutputstream.toByteArray();
            bytearrayoutputstream.close();
            // An unknown encoding name throws UnsupportedEncodingException, which is an
            // IOException.
            object = new String(buffer1, encoding);

            return object;
        }
    }
}
