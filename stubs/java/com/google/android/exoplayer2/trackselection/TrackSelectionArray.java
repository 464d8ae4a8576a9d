package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.4's TrackSelectionArray (a type in the listener only). */
public final class TrackSelectionArray {
}
