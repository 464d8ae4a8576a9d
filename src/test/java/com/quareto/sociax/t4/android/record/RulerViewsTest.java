/*
 * Checks what the ruler views draw on a Robolectric canvas and what ScaleFlingHelper reports for
 * scripted touches. labels reads the text draws from the canvas shadow, so the assertions depend
 * on draw order and on how often a canvas was drawn. WaveSurfaceView gets its canvas from
 * WaveRecorderTest.surfaceView, and ScaleView gets it from an overridden lockCanvas. The fling
 * test feeds raw MotionEvents and collects the listener's callbacks.
 */
package com.quareto.sociax.t4.android.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import com.quareto.sociax.t4.android.record.view.WaveSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The ruler views draw their ticks and labels; ScaleFlingHelper reports a drag. */
@RunWith(RobolectricTestRunner.class)
public class RulerViewsTest {

    /**
     * Returns every text drawn on this canvas so far, in draw order, so a canvas drawn twice
     * yields both passes' labels.
     */
    static List<String> labels(Canvas canvas) {
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            labels.add(drawn.getDrawnTextEvent(i).text);
        }
        return labels;
    }

    @Test
    public void waveSurfaceViewDrawsTimeScale() throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        CountDownLatch posted = new CountDownLatch(1);
        // The latch counts down when the view posts its canvas, and the await below waits for
        // that.
        WaveSurfaceView view = WaveRecorderTest.surfaceView(400, canvas, posted);
        // setLine_off is called before surfaceCreated, so the value is in place for the first
        // draw.
        view.setLine_off(40);
        view.surfaceCreated(view.getHolder());
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        // 396 px of content: ticks 0..13, 30 px apart, every fifth labelled; marker with two dots
        assertEquals(Arrays.asList("00:00", "00:05", "00:10"), labels(canvas));
        // Exactly two circle draws are expected on this canvas.
        assertEquals(2, shadowOf(canvas).getCirclePaintHistoryCount());
    }

    @Test
    public void scaleViewDrawsTicksOnItsTexture() {
        final Canvas canvas = new Canvas(Bitmap.createBitmap(602, 100, Bitmap.Config.ARGB_8888));
        // the host gives a TextureView no texture: this one draws into canvas
        ScaleView view = new ScaleView(RuntimeEnvironment.getApplication()) {
            @Override
            public Canvas lockCanvas() {
                return canvas;
            }
        };
        // The draw is triggered directly with a 602 by 100 size.
        view.onSurfaceTextureAvailable(null, 602, 100);
        assertEquals(Arrays.asList("00:00", "00:05", "00:10", "00:15", "00:20", "00:25", "00:30"),
                labels(canvas));
        // Seven labels for 0 to 30 s mean a label on every fifth of the 31 ticks.
        assertEquals(32, shadowOf(canvas).getLinePaintHistoryCount()); // baseline + 31 ticks

        // a drag of 10 px to the right redraws ticks and labels 10 px further
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 110, 10, 0));
        // Text event 7 is the first label of the redraw after the first draw's seven labels, so
        // its x must be the first label's x plus the 10 px drag.
        assertEquals(shadowOf(canvas).getDrawnTextEvent(0).x + 10, shadowOf(canvas).getDrawnTextEvent(7).x, 0.01);

        // 10 blocks: blockWidth 59 and 11 ticks across the width
        int lines = shadowOf(canvas).getLinePaintHistoryCount();
        view.setAllBlockNum(10);
        view.onSurfaceTextureAvailable(null, 602, 100);
        // The 12 new lines are one baseline plus 11 ticks, one per block edge for 10 blocks.
        assertEquals(lines + 12, shadowOf(canvas).getLinePaintHistoryCount());
    }

    @Test
    public void flingHelperReportsDragAndStop() {
        final List<Integer> offsets = new ArrayList<>();
        // A one-element array lets the anonymous listener count stops, since a captured local must
        // be effectively final.
        final int[] stops = {0};
        ScaleFlingHelper helper = new ScaleFlingHelper(RuntimeEnvironment.getApplication(),
                new ScaleFlingHelper.ScaleScrollListener() {
                    @Override
                    public void onScrolled(int xOffset) {
                        offsets.add(xOffset);
                    }

                    @Override
                    public void onScrollStopped() {
                        stops[0]++;
                    }
                });
        helper.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        helper.handleTouch(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 80, 10, 0));
        helper.handleTouch(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, 110, 10, 0));
        helper.handleTouch(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 110, 10, 0));
        // Each move reports the x change since the previous event: 80 - 100 = -20, then 110 - 80 =
        // 30.
        assertEquals(Arrays.asList(-20, 30), offsets);
        // The up after the drag gives exactly one onScrollStopped.
        assertEquals(1, stops[0]);

        // a touch during a fling stops it, and the drag goes on from the touch point
        helper.handleTouch(MotionEvent.obtain(0, 4000, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // This move reports 200 - 100 = 100. The up 10 ms later, at 300, releases a fast drag.
        helper.handleTouch(MotionEvent.obtain(0, 4010, MotionEvent.ACTION_MOVE, 200, 10, 0));
        helper.handleTouch(MotionEvent.obtain(0, 4020, MotionEvent.ACTION_UP, 300, 10, 0));
        helper.handleTouch(MotionEvent.obtain(0, 4030, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Idling the main looper runs whatever the new down posted before the next move is sent.
        shadowOf(Looper.getMainLooper()).idle();
        helper.handleTouch(MotionEvent.obtain(0, 4040, MotionEvent.ACTION_MOVE, 60, 10, 0));
        // After 100, the only new offset is 60 - 50 = 10, measured from the new touch point.
        // Nothing is reported for the fling that the down at 50 cut short.
        assertEquals(Arrays.asList(-20, 30, 100, 10), offsets);
    }
}
