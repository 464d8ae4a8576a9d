package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2.4's DefaultExtractorsFactory. */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
