/*
 * Checks two rules the record screens depend on. Each of three ruler classes declares a
 * formatTime(int), reached by reflection, that must turn seconds into zero-padded mm:ss.
 * ModelRecordVoiceClassify must compare equal by feed_voice_classify_id alone.
 */
package com.quareto.sociax.t4.android.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.quareto.sociax.t4.android.record.recorder.WaveRecorder;
import com.quareto.sociax.t4.android.record.view.WaveSurfaceView;
import com.quareto.sociax.t4.model.ModelRecordVoiceClassify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

/** The rules the record screens rest on: ruler time labels, voice classifies' equality. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

    @Test
    public void rulersLabelSecondsAsMinutesAndSeconds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Object[] rulers = {new WaveRecorder(), new ScaleView(context),
                new WaveSurfaceView(context, Robolectric.buildAttributeSet().build())};
        for (Object ruler : rulers) {
            // getDeclaredMethod looks only at the class itself and not its superclasses, so every
            // ruler class must declare its own formatTime(int).
            Method formatTime = ruler.getClass().getDeclaredMethod("formatTime", int.class);
            formatTime.setAccessible(true);
            String[] labels = new String[6];
            // For example, 65 s must give 01:05 and 600 s must give 10:00. Minutes are not capped
            // at 59, and both fields take two digits.
            int[] seconds = {0, 5, 59, 60, 65, 600};
            for (int i = 0; i < seconds.length; i++) {
                labels[i] = (String) formatTime.invoke(ruler, seconds[i]);
            }
            // The simple class name is the failure message, so a failure names the ruler that
            // broke.
            assertArrayEquals(ruler.getClass().getSimpleName(),
                    new String[]{"00:00", "00:05", "00:59", "01:00", "01:05", "10:00"}, labels);
        }
    }

    @Test
    public void voiceClassifiesAreEqualByTheirId() {
        ModelRecordVoiceClassify[] classifies = new ModelRecordVoiceClassify[3];
        for (int i = 0; i < 3; i++) {
            classifies[i] = new ModelRecordVoiceClassify();
            // i % 2 + 1 gives ids 1, 2, 1, so entries 0 and 2 are distinct objects that must be
            // equal.
            classifies[i].setFeed_voice_classify_id(i % 2 + 1);
        }
        assertEquals(classifies[0], classifies[2]);
        assertNotEquals(classifies[0], classifies[1]);
        // A String whose text matches the id must still not equal a classify.
        assertNotEquals(classifies[0], "1");
        // indexOf uses equals, and id 2 occurs only at index 1, so the lookup must land there.
        assertEquals(1, Arrays.asList(classifies).indexOf(classifies[1]));
    }
}
