/*
 * Calls VoiceCacheDir.ensureCacheDir once, then expects cacheDirPath to exist as a directory and
 * to end in the quareto voice_cache folders.
 */
package com.quareto.sociax.t4.android.record;

import static org.junit.Assert.assertTrue;


import com.quareto.sociax.t4.android.record.cache.VoiceCacheDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The voice cache folder is made under external storage. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCacheDirTest {
    @Test
    public void ensureCacheDirMakesFolder() {
        VoiceCacheDir.ensureCacheDir();
        assertTrue(new File(VoiceCacheDir.cacheDirPath).isDirectory());
        assertTrue(VoiceCacheDir.cacheDirPath.endsWith("/quareto/voice_cache/"));
    }
}
