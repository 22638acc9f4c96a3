/*
 * Picasso transformation that resizes a page while keeping its aspect ratio. The target is the
 * larger of the requested width and height.
 */
package com.obbebex.comics.reader;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public final class RespectRatioScaler implements Transformation {
    private int size;
    final UrlComic owner;
    public RespectRatioScaler(UrlComic owner, int width, int height) {
        this.owner = owner;
        size = Math.max(width, height);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap bitmap;
        // With size 800, a 1000x2000 source is taller than 800, so it scales to 400x800. A 500x700
        // source goes to the else branch and scales to 800x1120.
        if (source.getHeight() > size) {
            int width = Math.round(size / (float) source.getHeight() * source.getWidth());
            bitmap = Bitmap.createScaledBitmap(source, width, size, true);
        } else {
            int height = Math.round(size / (float) source.getWidth() * source.getHeight());
            bitmap = Bitmap.createScaledBitmap(source, size, height, true);
        }
        // createScaledBitmap can return the source itself when no change is needed, so the source
        // is recycled only when a new bitmap was made.
        if (bitmap != source) {
            source.recycle();
        }
        return bitmap;
    }

    @Override
    public String key() {
        // The key includes the size, so Picasso caches a separate result for each target size.
        return "scaleRespectRatio" + size;
    }
}
