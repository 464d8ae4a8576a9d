package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.4's Timeline (a type in the listener only). */
public abstract class Timeline {
}
