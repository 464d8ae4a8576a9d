package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.4's ExoPlaybackException: why playback failed. */
public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(String message) {
        super(message);
    }

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
