package org.a.b;

/**
 * Stand-in for an outside HTTP library's response (org.a.b.s): the entity of one answer, built by
 * the com.gau.a.a request queue.
 */
public class s {
    private final k_2 entity;

    public s(k_2 entity) {
        this.entity = entity;
    }

    /** The body. */
    public k_2 b() {
        return entity;
    }
}
