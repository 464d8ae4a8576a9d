package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2.4's TrackGroupArray (a type in the listener only). */
public final class TrackGroupArray {
}
