package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

/** Stand-in for ExoPlayer 2.4's Util: only getUserAgent. */
public final class Util {

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        // Leaves out the "/" and app version name that ExoPlayer 2.4's getUserAgent puts after
        // applicationName.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.4.4";
    }
}
