package com.gau.a.a;

import com.gau.a.a.d.a;
import com.gau.a.a.e.b;

/**
 * Stand-in for an outside HTTP client's request listener (com.gau.a.a.c_2). The queue calls it on
 * its worker thread.
 */
public interface c_2 {
    /** The request is about to be sent. */
    void b(a request);

    /** The server answered 2xx and the request's parser made this result. */
    void a(a request, b result);

    /**
     * The request failed after its retries: errorCode is the HTTP status of a non-2xx answer, or
     * {@link com.gau.a.a.d.a#NO_ANSWER} when no answer could be read or parsed.
     */
    void a(a request, int errorCode);
}
