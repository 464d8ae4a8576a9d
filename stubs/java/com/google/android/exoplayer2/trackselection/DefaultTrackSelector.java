package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.4's DefaultTrackSelector. */
public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
