/*
 * Maps a URL's file extension to a MIME type through Android's MimeTypeMap and returns an empty
 * string when no type is known.
 */
package com.quareto.sociax.t4.android.img;

import android.webkit.MimeTypeMap;

/**
 * 图片与文件类型
 */
public class ImageUtil {

    /** 由地址的扩展名得到 MIME 类型（如 audio/mpeg），不认识时为 "" */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // The extension is lower-cased first, so "SONG.MP3" and "song.mp3" give the same type.
        String type = extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "" : type;
    }
}
