package com.obvizo.v2.core.common.utils;

public class Utils {

    /**
     * True for a string that is not null and not empty.
     */
    public static boolean isStringValid(String string) {
        return string != null && !string.isEmpty();
    }
}
