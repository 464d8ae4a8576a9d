package com.quareto.sociax.t4.android.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.quareto.sociax.t4.android.record.recorder.WaveRecorder;
import com.quareto.sociax.t4.android.record.view.WaveSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

/** WaveRecorder records segments through the MP3Recorder stand-in and merges them on stop. */
@RunWith(RobolectricTestRunner.class)
public class WaveRecorderTest {
    /** What the microphone hears: every sample has this value. */
    private final short[] sound = {0x0101};

    /**
     * A laid-out WaveSurfaceView whose surface draws into canvas: the host's holder gives no canvas.
     * posted counts down on each unlockCanvasAndPost.
     */
    static WaveSurfaceView surfaceView(int width, final Canvas canvas, final CountDownLatch posted) {
        final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return canvas;
            }

            @Override
            public void unlockCanvasAndPost(Canvas c) {
                posted.countDown();
            }
        };
        WaveSurfaceView view = new WaveSurfaceView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build()) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        };
        view.layout(0, 0, width, 300);
        return view;
    }

    private WaveRecorder startRecording(String output, WaveSurfaceView view) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                Arrays.fill(buffer, offset, offset + size, sound[0]);
                LockSupport.parkNanos(5000000); // a device hands out samples in real time
                return size;
            }
        });
        WaveRecorder recorder = new WaveRecorder();
        recorder.start(output, view, null);
        LockSupport.parkNanos(100000000);
        return recorder;
    }

    @Test
    public void pauseResumeStopMergesSegmentsInOrder() throws Exception {
        File output = new File(Environment.getExternalStorageDirectory(), "voice.mp3");
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        WaveSurfaceView view = surfaceView(400, canvas, new CountDownLatch(1));
        WaveRecorder recorder = startRecording(output.getPath(), view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        LockSupport.parkNanos(300000000); // the wave is redrawn at most every 300 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // two redraws keep one surface callback of the recorder's beside the view's own
        assertEquals(2, ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).getCallbacks().size());
        recorder.pause();
        sound[0] = 0x0202;
        recorder.resume();
        LockSupport.parkNanos(100000000);
        recorder.stop();

        String merged = new String(Files.readAllBytes(output.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(merged.matches("\u0001+\u0002+"));
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "phone_chain/temp_audio").list().length);
        // the live waveform: a bar in the wave colour for the level read while recording
        ShadowCanvas drawn = shadowOf(canvas);
        boolean bar = false;
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
            bar |= drawn.getDrawnLine(i).paint.getColor() == Color.rgb(39, 199, 175);
        }
        assertTrue(bar);
        // the surface made anew after the stop: the user comes back to the screen
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    @Test
    public void abortLeavesNoOutput() {
        File output = new File(Environment.getExternalStorageDirectory(), "voice.mp3");
        startRecording(output.getPath(), surfaceView(400, new Canvas(), new CountDownLatch(1))).abort();
        assertFalse(output.exists());
        // the level sampling ends with the recording
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
