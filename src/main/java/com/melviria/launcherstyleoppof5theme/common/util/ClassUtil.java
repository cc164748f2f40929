package com.melviria.launcherstyleoppof5theme.common.util;

public final class ClassUtil {

    private ClassUtil() {
    }

    /** The package a class is declared in, e.g. "java.lang" for String. */
    public static String getPackageName(Class<?> cls) {
        String name = cls.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(0, dot);
    }
}
