package com.yixia.camera.util;

/**
 * Stand-in for the VCamera SDK's log helper (com.yixia.camera, not served): the one call the app
 * makes, handed on to android.util.Log.
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
