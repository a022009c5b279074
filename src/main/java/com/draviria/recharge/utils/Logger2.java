/*
 * Logging calls that accept a message and discard it.
 */
package com.draviria.recharge.utils;

public class Logger2 {
    public static void logMessage(String msg) {
    }

    public static void logError(String msg) {
    }
}
