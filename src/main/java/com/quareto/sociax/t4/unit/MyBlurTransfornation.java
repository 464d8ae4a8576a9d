/*
 * Glide transformation that turns an image into a small, blurred and darkened background bitmap.
 * transform shrinks the source by sampling and caps the longest side at MAX_SIDE. It then runs a
 * horizontal box blur into a scratch array and a vertical one back, darkening the colour channels
 * during the second pass, and writes the result into a bitmap from Glide's pool. getId includes
 * all three settings, so instances with different settings are cached apart.
 */
package com.quareto.sociax.t4.unit;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 背景模糊：缩小一份再做两遍盒式模糊，并按 brightness 压暗（让上面的白字看得清）。
 */
public class MyBlurTransfornation extends BitmapTransformation {

    // 模糊用的图最长边，背景不需要细节
    private static final int MAX_SIDE = 200;

    private final int radius;
    private final int sampling;
    private final float brightness;

    /**
     * @param radius     模糊半径（像素，缩小后的图上）
     * @param sampling   先缩小的倍数
     * @param brightness 亮度系数，1 不变，0.6 压暗
     */
    public MyBlurTransfornation(Context context, int radius, int sampling, float brightness) {
        super(context);
        // Radius and sampling below 1 are raised to 1, so the blur window spans at least 3 pixels
        // and the division by sampling never divides by zero.
        this.radius = Math.max(1, radius);
        this.sampling = Math.max(1, sampling);
        this.brightness = brightness;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = Math.max(1, toTransform.getWidth() / sampling);
        int h = Math.max(1, toTransform.getHeight() / sampling);
        // Example: a 1000x600 source with sampling 2 becomes 500x300, shrink is 200/500 = 0.4, and
        // the result is 200x120; a source already within 200 keeps shrink 1.
        float shrink = Math.min(1f, MAX_SIDE / (float) Math.max(w, h));
        w = Math.max(1, Math.round(w * shrink));
        h = Math.max(1, Math.round(h * shrink));
        Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);

        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // createScaledBitmap can return the source itself when the size is unchanged, so only a
        // separate copy is recycled and the source is left alone.
        if (small != toTransform) {
            small.recycle();
        }
        // The first pass reads pixels and writes tmp, and the second reads tmp and writes pixels,
        // so pixels ends up holding the final image.
        blur(pixels, tmp, w, h, true);
        blur(tmp, pixels, w, h, false);

        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    // 一个方向的盒式模糊，压暗放在纵向那遍
    private void blur(int[] src, int[] dst, int w, int h, boolean horizontal) {
        // Dimming only in the vertical pass applies brightness exactly once; alpha is never
        // scaled.
        float dim = horizontal ? 1f : brightness;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = -radius; k <= radius; k++) {
                    int sx = horizontal ? x + k : x;
                    int sy = horizontal ? y : y + k;
                    // Neighbours outside the image are skipped and n counts only those used, so
                    // edge pixels average fewer samples rather than fading toward black.
                    if (sx < 0 || sx >= w || sy < 0 || sy >= h) continue;
                    int c = src[sy * w + sx];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Channel averages use integer division before scaling: a red sum of 1000 over n 5
                // is 200, and times 0.6 that gives 120. The cap at 255 matters only when
                // brightness is above 1.
                dst[y * w + x] = ((a / n) << 24)
                        | (Math.min(255, (int) (r / n * dim)) << 16)
                        | (Math.min(255, (int) (g / n * dim)) << 8)
                        | Math.min(255, (int) (b / n * dim));
            }
        }
    }

    @Override
    public String getId() {
        return "MyBlurTransfornation(" + radius + "," + sampling + "," + brightness + ")";
    }
}
