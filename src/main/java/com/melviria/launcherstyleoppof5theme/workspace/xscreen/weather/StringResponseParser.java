/*
 * Response parser that reads a whole HTTP response body into a String; an instance is attached to
 * each weather request that ScreenDataManager builds.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.a.b.s;

public class StringResponseParser implements com.gau.a.a.c.b {
    @Override
    public com.gau.a.a.e.b a(com.gau.a.a.d.a request, s response) throws IllegalStateException, IOException {
        String content = null;
        InputStream is = response.b().a();
        if (is != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] temp = new byte[1024];
                int size = 0;
                try {
                    // Copies in 1 KB chunks until the end of the stream.
                    while ((size = is.read(temp)) != -1) {
                        bos.write(temp, 0, size);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
                byte[] bytes = bos.toByteArray();
                // Decodes with the platform default charset.
                content = new String(bytes);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                // A non-IO failure is printed and leaves content null, so the result carries null,
                // just as with a null stream.
                e.printStackTrace();
            } finally {
                // The stream is closed on every path; a failure while closing is only printed.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new com.gau.a.a.e.a(3, content);
    }
}
