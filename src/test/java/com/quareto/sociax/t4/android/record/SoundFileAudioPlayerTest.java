/*
 * Writes a 16-bit mono 8 kHz WAV before each test and registers it with Robolectric's
 * MediaExtractor and a pass-through raw MediaCodec, so that SoundFile.open can decode it on the
 * host. One test checks the decoded format, sample count, per-block heights and a single sample.
 * The others drive AudioPlayer through play, completion, seek, pause and resume. DeviceAudioTrack
 * shadows AudioTrack to accept short writes and to post the marker event when the playback head
 * passes the marker, which is how completion reaches the listener.
 */
package com.quareto.sociax.t4.android.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Looper;

import com.quareto.sociax.t4.android.record.utils.AudioPlayer;
import com.quareto.sociax.t4.android.record.utils.SoundFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** SoundFile.open and AudioPlayer on a WAV the test writes: 1500 frames, 8 kHz mono. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundFileAudioPlayerTest.DeviceAudioTrack.class)
public class SoundFileAudioPlayerTest {
    /**
     * The WAV on disk; its path is also the key under which the extractor track is registered.
     */
    private File wav;

    @Before
    public void writeWav() throws Exception {
        // three 512-frame blocks with peaks 100, 400, 900 (the last block is partial)
        ByteBuffer pcm = ByteBuffer.allocate(3000).order(ByteOrder.LITTLE_ENDIAN);
        // Samples 0 to 511 are 100, 512 to 1023 are -400, and 1024 to 1499 are 900, so the third
        // block holds only 476 frames.
        for (int i = 0; i < 1500; i++) {
            pcm.putShort((short) (i < 512 ? 100 : i < 1024 ? -400 : 900));
        }
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The header holds the RIFF size (36 plus the data length), a 16-byte fmt chunk, PCM
        // format 1 and one channel. It then gives 8000 Hz, a byte rate of 8000 × 2 = 16000, a
        // block align of 2 and 16 bits, followed by the 3000-byte data chunk.
        head.put("RIFF".getBytes()).putInt(36 + 3000).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(3000);
        wav = File.createTempFile("voice", ".wav");
        FileOutputStream out = new FileOutputStream(wav);
        out.write(head.array());
        out.write(pcm.array());
        out.close();
        // as a device has them: the WAV extractor gives an audio/raw track, the raw decoder passes PCM on
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1);
        // The duration in microseconds is 1500 × 1000000 / 8000 = 187500, or 187.5 ms.
        format.setLong(MediaFormat.KEY_DURATION, 1500 * 1000000L / 8000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(wav.getPath()), format, pcm.array());
        // Input and output buffers are 1024 bytes each, and the lambda copies every input buffer
        // to the output unchanged.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out2) -> out2.put(in)));
    }

    @Test
    public void openDecodesSamplesAndFrameHeights() throws Exception {
        SoundFile sound = SoundFile.open(wav.getPath(), null);
        assertEquals(8000, sound.getSampleRate());
        assertEquals(1, sound.getChannels());
        assertEquals(1500, sound.getNumSamples());
        // The expected heights rise with the block peaks 100, 400 and 900, so the second block
        // counts by the magnitude of its -400 samples.
        assertArrayEquals(new int[]{10, 20, 30}, sound.getFrameHeights());
        // Index 600 lies in the second block, and the decoded sample keeps its negative sign.
        assertEquals(-400, sound.getDecodedShorts().get(600));

        File text = File.createTempFile("voice", ".txt");
        // A file with no registered track must make open return null.
        assertNull(SoundFile.open(text.getPath(), null));
    }

    @Test
    public void playsToEndPausesAndSeeks() throws Exception {
        AudioPlayer player = new AudioPlayer(SoundFile.open(wav.getPath(), null));
        final int[] completed = {0};
        // Counts completions; the loop below waits for the first one.
        player.setListener(() -> completed[0]++);
        player.play();
        assertTrue(player.isPlaying());
        // Runs up to 200 rounds of a 5 ms sleep plus main-looper idling, so that a completion
        // posted to the main thread gets delivered.
        for (int i = 0; i < 200 && completed[0] == 0; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, completed[0]);
        assertFalse(player.isPlaying());

        // Seeks after completion; the position is read back in milliseconds.
        player.seekTo(100);
        assertEquals(100, player.getPositionMs());
        player.play();
        // A pause right after play must leave the player paused and not playing.
        player.pause();
        assertTrue(player.isPaused());
        assertFalse(player.isPlaying());
    }

    @Test
    public void playAfterPauseResumes() throws Exception {
        final int[] writes = {0};
        // Counts every data write that reaches a shadowed AudioTrack.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> writes[0]++);
        AudioPlayer player = new AudioPlayer(SoundFile.open(wav.getPath(), null));
        player.play();
        player.pause();
        player.play();
        assertTrue(player.isPlaying());
        // Waits up to about 500 ms for a second write, which the assertion below says must not
        // come.
        for (int i = 0; i < 100 && writes[0] < 2; i++) {
            Thread.sleep(5);
        }
        player.stop();
        // the clip fits one buffer: it reaches the track once
        assertEquals(1, writes[0]);
    }

    /** What a device's AudioTrack does and the host's doesn't: takes 16-bit writes, reports the marker. */
    @Implements(AudioTrack.class)
    public static class DeviceAudioTrack extends ShadowAudioTrack {
        /**
         * The real track, read for its playback head and play state.
         */
        @RealObject AudioTrack track;
        /**
         * The marker frame stored through native_set_marker_pos; it stays 0 until set.
         */
        int marker;

        @Implementation
        protected int native_set_marker_pos(int marker) {
            this.marker = marker;
            return 0;
        }

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            int before = track.getPlaybackHeadPosition();
            // Passes size × 2 zero bytes through the parent shadow's byte write so the playback
            // head advances by that many frames. Dividing by 2 turns the bytes written back into
            // shorts.
            int written = native_write_byte(new byte[size * 2], 0, size * 2, format, blocking) / 2;
            // The event fires only when this write carries the head from below the marker to at or
            // past it while the track is playing, so a paused track never fires it.
            if (before < marker && track.getPlaybackHeadPosition() >= marker
                    && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                // Posts the event through AudioTrack.postEventFromNative with a weak reference to
                // the track, the same entry point the native layer uses.
                ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                        from(Object.class, new WeakReference<>(track)), from(int.class, 3),
                        from(int.class, 0), from(int.class, 0), from(Object.class, null));
            }
            return written;
        }
    }
}
