package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.4's TrackSelection. */
public interface TrackSelection {

    interface Factory {
    }
}
