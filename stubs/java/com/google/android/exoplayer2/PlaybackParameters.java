package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.4's PlaybackParameters (a type in the listener only). */
public final class PlaybackParameters {
}
