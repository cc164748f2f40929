package com.gau.a.a.c;

import java.io.IOException;

import org.a.b.s;

/**
 * Stand-in for an outside HTTP client's response parser (com.gau.a.a.c.b): turns a 2xx answer into
 * the result handed to the request's listener.
 */
public interface b {
    com.gau.a.a.e.b a(com.gau.a.a.d.a request, s response) throws IllegalStateException, IOException;
}
