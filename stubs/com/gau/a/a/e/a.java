package com.gau.a.a.e;

/**
 * Stand-in for an outside HTTP client's plain result (com.gau.a.a.e.a): one parsed value.
 */
public class a implements b {
    private final Object value;

    /**
     * @param type tags the kind of value (the weather parser passes 3 with a String); nothing here
     *             reads it
     */
    public a(int type, Object value) {
        this.value = value;
    }

    @Override
    public Object a() {
        return value;
    }
}
