package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.4's TrackSelector (the stand-in player plays the one track). */
public abstract class TrackSelector {
}
