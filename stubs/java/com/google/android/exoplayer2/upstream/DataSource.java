package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.4's DataSource (the stand-in player reads through MediaPlayer). */
public interface DataSource {

    interface Factory {
    }
}
