/*
 * Lazy singleton that maps a voice URL to a cached local path when a matching file exists.
 */
package com.quareto.sociax.t4.android.cache;

import android.content.Context;

import com.quareto.sociax.t4.android.record.cache.VoiceCacheDir;

import java.io.File;

/**
 * 语音的播放地址：已缓存在语音缓存目录（同名文件）时放本地文件，否则放网络地址
 */
public class VoiceUrlCache {

    private static VoiceUrlCache instance;

    private VoiceUrlCache() {
    }

    public static synchronized VoiceUrlCache getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceUrlCache();
        }
        return instance;
    }

    public String getPlayUrl(String url) {
        File cached = new File(VoiceCacheDir.cacheDirPath, url.substring(url.lastIndexOf('/') + 1));
        return cached.isFile() ? cached.getAbsolutePath() : url;
    }
}
