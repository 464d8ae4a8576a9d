/*
 * Plays 16-bit PCM held in a ShortBuffer through a streaming AudioTrack, with a background thread
 * feeding the track from a start frame to the last frame. A notification marker near the end of
 * the data stops playback and tells the listener. pause and play pause and resume the track.
 * seekTo stops, moves the start frame and the marker, and restarts if playback was running.
 * getPositionMs adds the track's head position to the start frame.
 */
package com.quareto.sociax.t4.android.record.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ShortBuffer;

public class AudioPlayer {
    /**
     * Called when playback completes.
     */
    public interface PlaybackListener {
        void onPlaybackComplete();
    }

    private PlaybackListener listener;
    private ShortBuffer samples;
    private int sampleRate;
    private int channelCount;
    /**
     * Frame count per channel; the data ends at totalFrames·channelCount shorts.
     */
    private int totalFrames;
    /**
     * Frame where the feeding thread starts reading; seekTo sets it.
     */
    private int startOffset;
    private Thread playThread;
    /**
     * volatile because stop writes it on the caller's thread while the feeding thread reads it.
     */
    private volatile boolean keepPlaying;
    private short[] write_buf;
    private AudioTrack track;


    public AudioPlayer(ShortBuffer sample,
                       int sampleRate, int channels, int totalFrames) {
        this.samples = sample;
        this.sampleRate = sampleRate;
        this.channelCount = channels;
        this.totalFrames = totalFrames;
        this.startOffset = 0;
        // One second of 16-bit audio in bytes; for example, 44100 Hz stereo gives 176400 bytes, so
        // write_buf holds at least 88200 shorts.
        int mp3BuffSize = 2 * this.sampleRate * this.channelCount;

        int playBufferSize = AudioTrack.getMinBufferSize(this.sampleRate,
                this.channelCount == 1 ?
                        AudioFormat.CHANNEL_OUT_MONO :
                        AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);

        if (playBufferSize < mp3BuffSize) {
            playBufferSize = mp3BuffSize;
        }
        this.write_buf = new
                short[playBufferSize / 2]; // 2 bytes per short

        this.track = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                this.sampleRate,
                this.channelCount == 1 ?
                        AudioFormat.CHANNEL_OUT_MONO :
                        AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                this.write_buf.length * 2,
                AudioTrack.MODE_STREAM);

        // The head position counts frames from this start, so the marker fires on the last frame;
        // the handler stops the track and then calls the listener.
        this.track.setNotificationMarkerPosition(totalFrames - 1);

        this.track.setPlaybackPositionUpdateListener(
                new AudioTrack.OnPlaybackPositionUpdateListener() {
                    public void onMarkerReached(AudioTrack track) {
                        stop();
                        if (listener != null)
                            listener.onPlaybackComplete();
                    }

                    public void onPeriodicNotification(AudioTrack track) {
                    }
                });
        this.playThread = null;
        this.keepPlaying = true;
        this.listener = null;
    }

    /**
     * The decoded shorts come as a read-only view with its own position, so the feeding thread's
     * reads do not move SoundFile's buffer.
     */
    public AudioPlayer(SoundFile soundFile) {
        this(soundFile.getDecodedShorts(),
                soundFile.getSampleRate(),
                soundFile.getChannels(),
                soundFile.getNumSamples());
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return (this.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
    }

    public boolean isPaused() {
        return (this.track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED);
    }

    /**
     * 缓冲播放
     */
    public void play() {
        // A paused track resumes, its thread goes on writing. Otherwise each play starts a new
        // thread that reads from startOffset, and flush first drops any data still queued in the
        // track.
        if (this.isPaused()) {
            this.track.play();
        } else if (!this.isPlaying()) {
            this.keepPlaying = true;
            this.track.flush();
            this.track.play();
            this.playThread = new Thread() {
                public void run() {
                    // Converts the start frame to a short index by interleaving channels; for
                    // example, frame 100 in stereo is short 200.
                    int startPosition = startOffset * channelCount;

                    samples.position(startPosition);

                    int endOffset = totalFrames * channelCount;

                    while (samples.position() < endOffset && keepPlaying) {
                        // Shorts still left to play. When fewer than a full buffer remain, the
                        // tail is zero-filled and a full buffer is still written.
                        int thisTime = endOffset - samples.position();
                        if (thisTime >= write_buf.length) {
                            samples.get(write_buf);
                        } else {
                            // 剩余部分用0填充
                            for (int i = thisTime; i < write_buf.length; i++)
                                write_buf[i] = 0;
                            samples.get(write_buf, 0, thisTime);
                        }
                        track.write(write_buf, 0, write_buf.length);
                    }
                }
            };
            this.playThread.start();
        }
    }

    public void pause() {
        if (this.isPlaying()) {
            this.track.pause();
        }
        return;
    }

    /**
     * Clearing keepPlaying ends the loop after its current write. The thread is joined before
     * flush so no write lands after the flush.
     */
    public void stop() {
        if (this.isPlaying() || this.isPaused()) {
            this.keepPlaying = false;
            this.track.pause();
            this.track.stop();
            if (this.playThread != null) {
                try {
                    this.playThread.join();
                } catch (InterruptedException ex) {
                }
                this.playThread = null;
            }
            this.track.flush();
        }
        return;
    }

    public void seekTo(int seekingMs) {
        boolean playing = this.isPlaying();
        this.stop();
        // Example: 1500 ms at 44100 Hz gives 66150 frames. Offsets past the end are clamped to
        // totalFrames. The head counts again from the new start, so the marker becomes the
        // remaining frames minus one.
        this.startOffset = (int) (seekingMs * (this.sampleRate / 1000.0));
        if (this.startOffset > this.totalFrames) {
            this.startOffset = this.totalFrames;
        }
        this.track.setNotificationMarkerPosition(
                this.totalFrames - 1 - this.startOffset);
        if (playing) {
            this.play();
        }
    }

    /**
     * Example: start 44100 plus head 22050 at 44100 Hz gives 1500 ms. Any exception from the track
     * yields 0.
     */
    public int getPositionMs() {
        int currentFrame = 0;
        try {
            currentFrame = this.startOffset +
                    this.track.getPlaybackHeadPosition();
            return (int) (1000.0 / this.sampleRate * currentFrame);
        } catch (Exception ex) {
            return 0;
        }
    }
}
