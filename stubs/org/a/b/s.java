package org.a.b;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for an outside HTTP library's response (org.a.b.s): status line, headers and entity of
 * one answer, built by the com.gau.a.a request queue.
 */
public class s {
    private final int statusCode;
    private final Map<String, List<String>> headers;
    private final k_2 entity;

    public s(int statusCode, Map<String, List<String>> headers, k_2 entity) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.entity = entity;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The first value of the named header (case-insensitive), or null. */
    public String getHeader(String name) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                return header.getValue().get(0);
            }
        }
        return null;
    }

    /** The body. */
    public k_2 b() {
        return entity;
    }
}
