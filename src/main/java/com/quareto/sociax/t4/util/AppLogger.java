/*
 * Writes messages to the Android log under one fixed tag at debug, info or verbose level.
 */
package com.quareto.sociax.t4.util;

import android.util.Log;

/**
 * 日志
 */
public class AppLogger {

    private static final String TAG = "Quareto";

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text null before logging.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }
}
