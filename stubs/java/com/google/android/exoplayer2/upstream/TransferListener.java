package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.4's TransferListener. */
public interface TransferListener<S> {
}
