package com.quareto.sociax.t4.android.record;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.quareto.sociax.t4.android.record.recorder.WaveRecorder;
import com.quareto.sociax.t4.android.record.view.WaveSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** The rule the record jobs rest on: ruler time labels. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

    @Test
    public void rulersLabelSecondsAsMinutesAndSeconds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Object[] rulers = {new WaveRecorder(), new ScaleView(context),
                new WaveSurfaceView(context, Robolectric.buildAttributeSet().build())};
        for (Object ruler : rulers) {
            Method formatTime = ruler.getClass().getDeclaredMethod("formatTime", int.class);
            formatTime.setAccessible(true);
            String[] labels = new String[5];
            int[] seconds = {0, 5, 59, 60, 65};
            for (int i = 0; i < seconds.length; i++) {
                labels[i] = (String) formatTime.invoke(ruler, seconds[i]);
            }
            assertArrayEquals(ruler.getClass().getSimpleName(),
                    new String[]{"00:00", "00:05", "00:59", "01:00", "01:05"}, labels);
        }
    }
}
