/*
 * A Glide bitmap transformation that yields a small blurred copy. The bitmap is scaled down by 8,
 * then run through two one-dimensional box averages of radius 4, across rows and then down
 * columns. The returned bitmap is the shrunken size, not `outWidth` by `outHeight`. `getId()`
 * gives Glide its cache key.
 */
package com.jalrilio.door.lock.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransform extends BitmapTransformation {

    private static final int SCALE = 8;
    private static final int RADIUS = 4;

    public BlurTransform(Context context) {
        super(context);
    }

    /**
     * Shrinks the picture, then box-blurs it across and down
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // For example, 1080×1920 becomes 135×240. `Math.max` keeps images smaller than 8 pixels at
        // least 1 pixel wide and high.
        int w = Math.max(1, toTransform.getWidth() / SCALE);
        int h = Math.max(1, toTransform.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = blur(blur(pixels, w, h, 1, w), w, h, w, 1);
        // `createScaledBitmap` can hand back the source itself, so `small` is reused only when it
        // is mutable and a separate bitmap; otherwise a mutable ARGB_8888 copy is made.
        Bitmap result = small.isMutable() && small != toTransform ? small : small.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    // step: distance between neighbours along a line; line: distance between lines
    private static int[] blur(int[] in, int w, int h, int step, int line) {
        // For rows, a line is `w` pixels and there are `h` lines; for columns, the reverse.
        int length = step == 1 ? w : h;
        int lines = step == 1 ? h : w;
        int[] out = new int[in.length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends, so `n` varies. At i = 0 it spans k = 0..4 (n
                // = 5); in the middle it spans 9 pixels.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
                    int c = in[l * line + k * step];
                    // The unsigned shift keeps alpha in 0–255 instead of sign-extending it.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Each channel is averaged on its own. Integer division truncates, so an average
                // of 2.8 becomes 2.
                out[l * line + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    @Override
    public String getId() {
        // Glide keys cached results on this id, so changing `SCALE` or `RADIUS` without changing
        // it would keep serving earlier cached results.
        return "com.jalrilio.door.lock.BlurTransform";
    }
}
