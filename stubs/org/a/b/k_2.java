package org.a.b;

import java.io.InputStream;

/**
 * Stand-in for an outside HTTP library's response entity (org.a.b.k_2): the body of an HTTP
 * response, as the com.gau.a.a request queue hands it on.
 */
public class k_2 {
    private final InputStream content;
    private final long length;

    /**
     * @param length the Content-Length, or -1 when the server sent none
     */
    public k_2(InputStream content, long length) {
        this.content = content;
        this.length = length;
    }

    /** The body stream; the reader closes it. */
    public InputStream a() {
        return content;
    }

    /** The body length in bytes, or -1 when unknown. */
    public long b() {
        return length;
    }
}
