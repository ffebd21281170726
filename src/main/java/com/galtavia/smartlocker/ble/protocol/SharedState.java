/*
 * Process-wide mutable statics: a ready flag and the last message string.
 */
package com.galtavia.smartlocker.ble.protocol;

public class SharedState {
    public static boolean ready = false;
    public static String lastMessage = "";
}
