package com.gau.a.a.e;

/**
 * Stand-in for an outside HTTP client's request result (com.gau.a.a.e.b).
 */
public interface b {
    /** The parsed value. */
    Object a();
}
