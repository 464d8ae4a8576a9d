package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2.4's MediaSource: what a player prepares. */
public interface MediaSource {
}
