/*
 * Shrinks an image file before upload: a bounds-only decode reads its size, a power-of-two sample
 * size brings the longer side to MAX_SIDE or less, and the decoded bitmap is written as JPEG to a
 * new file in the app cache directory.
 */
package com.quareto.sociax.t4.android.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quareto.sociax.thinksnsbase.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传前压缩图片：缩到长边不超过 MAX_SIDE，存成 JPEG 放在缓存目录
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;

    /**
     * @param highQuality true: JPEG 质量 90, false: 70
     * @return 压缩后的文件路径
     * @throws IOException 不是图片或写不了
     */
    public static String compress(String path, boolean highQuality) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // loaded.
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Example: a 4000-pixel side gives 4000 > 1280, then 2000 > 1280, then 1000, so the sample
        // size ends at 4.
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            // A file BitmapFactory cannot decode yields null here and becomes an IOException.
            throw new IOException("不是图片: " + path);
        }
        File out = new File(BaseApplication.getAppContext().getCacheDir(),
                "compress_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, highQuality ? 90 : 70, stream);
        } finally {
            // The bitmap is recycled even when opening or writing the file fails.
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
