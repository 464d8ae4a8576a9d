package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/** Stand-in for ExoPlayer 2.4's AdaptiveTrackSelection. */
public class AdaptiveTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        /**
         * The bandwidth meter is dropped; ExoPlayer 2.4's factory keeps it to choose track
         * bitrates.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
