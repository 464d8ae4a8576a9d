package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2.4's ExtractorsFactory. */
public interface ExtractorsFactory {
}
