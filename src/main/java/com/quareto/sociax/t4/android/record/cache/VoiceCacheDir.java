/*
 * Builds a fixed voice cache folder path under external storage and creates that folder on demand;
 * isSdCardMounted reports whether external storage is mounted.
 */
package com.quareto.sociax.t4.android.record.cache;

import android.os.Environment;

import java.io.File;

public class VoiceCacheDir {
    public static final String cacheDirPath = Environment.getExternalStorageDirectory() + "/quareto/voice_cache/";

    public static boolean isSdCardMounted() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * The folder is created whether or not storage is mounted, and an existing folder is left as
     * it is.
     */
    public static void ensureCacheDir() {

        // 判断sdcard是否挂载
        if (VoiceCacheDir.isSdCardMounted()) {
            File path = new File(cacheDirPath);
            if (!path.exists()) {
                path.mkdirs();
            }
        } else {
            File path = new File(cacheDirPath);
            if (!path.exists()) {
                path.mkdirs();
            }
        }


    }
}
