/*
 * Null-safe emptiness test for strings; isNullOrEmpty returns exactly what isEmpty does.
 */
package com.galtavia.smartlocker.ble.protocol;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }
}
