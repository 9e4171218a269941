package com.sina.news.event.center.util;

import java.util.Arrays;

public class ObjectUtil {
    public static final String ANY = "/.*/g";

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int hash(Object... vs) {
        return Arrays.hashCode(vs);
    }

    /**
     * Match str1 against str2: true when str2 is the "/.*\/g" wildcard
     * or when both are equal.
     */
    public static boolean match(String str1, String str2) {
        // Not symmetric: only str2 is tested for the wildcard, and ANY is compared as a literal
        // string, never run as a regex.
        return ANY.equals(str2) || equals(str1, str2);
    }
}
