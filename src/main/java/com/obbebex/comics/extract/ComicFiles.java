/*
 * Gathers helpers for the cover cache: choosing storage directories, decoding bitmaps at a reduced
 * sample size, copying streams into the thumbs directory, and deleting a comic's cached files. It
 * also derives display names and extensions from paths and joins two page bitmaps side by side.
 * The directory helpers check the external storage state on every call, so files written while
 * storage was mounted sit in the external directories and are not found under the internal ones,
 * or the reverse.
 */
package com.obbebex.comics.extract;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Environment;

import com.obbebex.comics.model.Comic;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ComicFiles {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Decodes in two passes: the first reads only the bounds so calculateInSampleSize can pick a
     * factor, and the second decodes pixels at that factor. inMutable is set because a bitmap
     * given through inBitmap must be mutable; a null cache just skips reuse.
     */
    public static Bitmap decodeSampledBitmap(FileDescriptor fd, int reqWidth, int reqHeight,
            ImageCache cache) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inMutable = true;

        // Reuse a bitmap from the cache for the next decode, if one is available
        if (cache != null) {
            Bitmap reusable = cache.getReusableBitmap(options);
            if (reusable != null) {
                options.inBitmap = reusable;
            }
        }

        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * Example: a 2000x3000 image requested at 500x500 has halves 1000x1500. The factor doubles to
     * 2 (1500 > 500) and to 4 (750 > 500), then stops since 375 and 250 no longer exceed 500, so
     * decoding gives 500x750. An image already within both limits keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
    
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    || (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getCacheDirectory(Context context) {
        return isExternalStorageMounted() ? context.getExternalCacheDir() : context.getCacheDir();
    }

    public static File getFilesDirectory(Context context) {
        return isExternalStorageMounted() ? context.getExternalFilesDir(null) :
                context.getFilesDir();
    }

    /**
     * The internal fallback is files/thumbs; cacheStream creates it when missing.
     */
    public static File getThumbsDirectory(Context context) {
        return isExternalStorageMounted() ? context.getExternalFilesDir("thumbs") :
                new File(context.getFilesDir(), "thumbs");
    }

    /**
     * Copies the stream into the thumbs directory under the archive's whole file name, so "a.b.cbz"
     * and "a.cbr" keep their own covers. The stream is closed in every case, including when the
     * copy fails.
     */
    public static File cacheStream(Context context, File archive, InputStream stream)
            throws IOException {
        String fileName = archive.getName();
        File imageDirectory = getThumbsDirectory(context);
        // If the directory cannot be created, the FileOutputStream constructor below throws, and
        // the input stream is still closed by the finally.
        imageDirectory.mkdirs();
        BufferedOutputStream ostream = null;
        try {
            File image = new File(imageDirectory, fileName);
            ostream =  new BufferedOutputStream(new FileOutputStream(image));

            int readCount;
            byte[] buffer = new byte[4096];
            // read returns -1 only at end of stream; a zero-byte read writes nothing and loops
            // again.
            while ((readCount = stream.read(buffer)) >= 0) {
                ostream.write(buffer, 0, readCount);
            }
            ostream.flush();
            return image;
        } finally {
            IoUtils.closeQuietly(stream);
            IoUtils.closeQuietly(ostream);
        }
    }

    public static boolean isDownloadListEmpty(DownloadManager manager) {
        // The status flags are ORed into one filter, so any pending, running or paused download
        // counts; moveToFirst is false only for an empty cursor.
        Cursor cursor = manager.query(new DownloadManager.Query()
                .setFilterByStatus(DownloadManager.STATUS_PENDING
                        | DownloadManager.STATUS_RUNNING
                        | DownloadManager.STATUS_PAUSED));
        boolean hasEntries = cursor.moveToFirst();
        cursor.close();
        return !hasEntries;
    }

    /**
     * Removes the thumbnail, the archive and the archive's JSON file in the files directory, each
     * only when its path is set and the file exists; delete results are ignored.
     */
    public static void deleteCachedFiles(Context context, Comic comic) {
        String imagePath = comic.thumbnailFileName;
        String archivePath = comic.filename;
        if (imagePath != null) {
            File image = new File(imagePath);
            if (image.exists()) {
                image.delete();
            }
        }
        if (archivePath != null) {
            File archive = new File(archivePath);
            if (archive.exists()) {
                archive.delete();
            }

            // The JSON name comes from replaceExtension, so "issue.cbz" maps to "issue.json"
            // inside getFilesDirectory.
            String jsonPath = replaceExtension(archive.getName(), "json");
            File jsonFile = new File(getFilesDirectory(context), jsonPath);
            if (jsonFile.exists()) {
                jsonFile.delete();
            }
        }
    }

    /**
     * Keeps the text before the first dot, turns each non-alphanumeric character into a space and
     * collapses whitespace runs, so "my_comic-01.cbz" becomes "my comic 01".
     */
    public static String toDisplayName(String path) {
		String nameParts[] = path.split("\\.");
		String temp = nameParts[0].replaceAll("[^a-zA-Z0-9]", " ");
		temp = temp.replaceAll("\\s+", " ");
		return temp.trim();
	}

	public static String replaceExtension(String path, String newExtension) {
        String segments[] = path.split("\\.");
        // Replaces each occurrence of the text between the first and second dots with the new
        // extension, so "a.cbr" gives "a.json"; a name without a dot comes back unchanged.
        return segments.length > 1 ? path.replace(segments[1], newExtension) : path;
    }

    public static boolean isCbwName(String path) {
        String nameParts[] = path.split("\\.");
        // Only the part after the last dot is compared, ignoring case, so "X.CBW" counts.
        return nameParts[nameParts.length - 1].equalsIgnoreCase("cbw");
    }

    /**
     * Returns null when one is null. With two null, the result is twice one's width, with one on
     * the left and a cleared, transparent right half, so a lone page fills the left slot of a
     * spread.
     */
    public static Bitmap joinBitmaps(Bitmap one, Bitmap two) {
        Bitmap joined = null;

        if (one == null) {
            return joined;
        }

        if (two == null) {
            joined = Bitmap.createBitmap(one.getWidth() * 2, one.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(joined);
            Paint clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawBitmap(one, 0, 0, null);
            canvas.drawRect(one.getWidth(), 0, one.getWidth() * 2, one.getHeight(), clearPaint);
        } else {
            int scaledWidth;
            int width;
            int height;

            // The shorter bitmap is scaled to the taller one's height, keeping its aspect ratio.
            // For one at 100x200 and two at 50x100, scaledWidth is round(200/100*50) = 100, the
            // joined width is 200, and both pages are 200 high.
            if (one.getHeight() > two.getHeight()) {
                // scale two's dimensions
                scaledWidth = Math.round((float) one.getHeight() / two.getHeight() *
                        two.getWidth());
                width = one.getWidth() + scaledWidth;
                two = Bitmap.createScaledBitmap(two, scaledWidth, one.getHeight(), true);
            } else {
                // scale one's dimensions
                scaledWidth = Math.round((float) two.getHeight() / one.getHeight() *
                        one.getWidth());
                width = two.getWidth() + scaledWidth;
                one = Bitmap.createScaledBitmap(one, scaledWidth, two.getHeight(), true);
            }
            height = Math.max(one.getHeight(), two.getHeight());

            joined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(joined);
            canvas.drawBitmap(one, 0, 0, null);
            canvas.drawBitmap(two, one.getWidth(), 0, null);
        }

        // Free up the bitmaps memory
        one.recycle();
        // With the line above, this recycles whatever one and two hold after scaling: the scaled
        // copy where a page was scaled, or else the bitmap passed in, which then cannot be drawn
        // again.
        if (two != null) {
            two.recycle();
        }

        // Ask the system to reclaim the recycled bitmaps
        System.gc();

        return joined;
    }
    
}
