/*
 * Glide helpers for the lock screen wallpaper. A built-in wallpaper is an index into
 * `Images.images`; the custom one is a file path. The `loadCache` variants warm Glide's caches
 * ahead of time. `loadImageWithPlaceHolder` prefers an existing custom file, then falls back to
 * the index. Implementing `Images` brings `images` and `defaultResId` into scope.
 */
package com.jalrilio.door.lock.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.jalrilio.door.lock.Images;

import java.io.File;

public class ImageHelper implements Images {

    /**
     * The file that holds the cropped custom wallpaper
     */
    public static File createNewFile(Context context) {
        // The path is fixed, so each new crop overwrites the previous file.
        return new File(context.getFilesDir(), "custom_wallpaper.jpg");
    }

    public static void loadCache(Context context, int bgId) {
        // Out-of-range ids, such as -1 for no wallpaper, quietly skip the preload.
        if (bgId >= 0 && bgId < images.length)
            Glide.with(context).load(images[bgId]).asBitmap().preload();
    }

    public static void loadCache(Context context, String path) {
        // The file is preloaded with the memory cache skipped, so only Glide's disk cache is
        // filled for it.
        if (path != null)
            Glide.with(context).load(new File(path)).asBitmap().skipMemoryCache(true).preload();
    }

    public static Drawable flipBitmapRes(Context context, int res) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res);
        Matrix matrix = new Matrix();
        // `preScale(-1, 1)` mirrors left to right; the bitmap is redrawn through this matrix with
        // filtering.
        matrix.preScale(-1, 1);
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return new BitmapDrawable(context.getResources(), flipped);
    }

    /**
     * The lock screen's wallpaper: the custom one, else the chosen one; null with none
     */
    public static BitmapRequestBuilder loadImageWithPlaceHolder(Context context, PreferencesHelper helper) {
        String path = helper.getBgIdPath();
        // A saved path whose file no longer exists falls through to the built-in index.
        if (path != null && new File(path).exists())
            return Glide.with(context).load(new File(path)).asBitmap().skipMemoryCache(true).placeholder(defaultResId);
        int bgId = helper.getBgId();
        // For example, `bgId` -1 returns null, so callers must handle having no request.
        if (bgId < 0 || bgId >= images.length)
            return null;
        return Glide.with(context).load(images[bgId]).asBitmap().placeholder(defaultResId);
    }
}
