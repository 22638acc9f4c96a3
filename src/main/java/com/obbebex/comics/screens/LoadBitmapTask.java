/*
 * Decodes one preview page off the main thread and hands the bitmap to its PreviewFragment. The
 * background step opens the fragment's comic file and loads either one page or, in double-column
 * mode, two neighboring pages joined side by side. onPostExecute, on the main thread, stores the
 * bitmap in the fragment, shows it with the fragment's color filter and hides the loading
 * indicator.
 */
package com.obbebex.comics.screens;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.obbebex.comics.R;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.reader.Comic;
import com.obbebex.comics.reader.ComicException;

final class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Pager position; in double-column mode it stands for pages position*2 and position*2+1.
     */
    private int position;
    /**
     * Root view of the fragment, searched for the loading indicator.
     */
    private View view;
    final PreviewFragment fragment;

    public LoadBitmapTask(final PreviewFragment fragment,
                          int position,
                          View view) {
        this.fragment = fragment;
        this.position = position;
        this.view = view;
    }

    @Override protected Bitmap doInBackground(Void... voids) {
        return decodeBitmap();
    }

    @Override protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // A null bitmap, from a failed decode, leaves the loading indicator showing.
        if (bitmap != null) {
            fragment.bitmap = bitmap;
            fragment.photoView.setImageBitmap(fragment.bitmap);
            PreviewFragment.applyColorFilter(fragment, fragment.photoView);
            view.findViewById(R.id.loading_indicator).setVisibility(View.GONE);
        }
    }

    private Bitmap decodeBitmap() {
        Bitmap bitmap = null;
        try {
            Comic comic = Comic.open(fragment.activity, fragment.file);
            if (fragment.doubleColumn) {
                // Each half is decoded at half the screen width, e.g. position 3 loads pages 6 and
                // 7.
                bitmap = ComicFiles.joinBitmaps(comic.loadPage(position * 2,
                                fragment.metrics.widthPixels / 2, fragment.metrics.heightPixels),
                        comic.loadPage(position * 2 + 1,
                                fragment.metrics.widthPixels / 2, fragment.metrics.heightPixels));
            } else {
                bitmap = comic.loadPage(position, fragment.metrics.widthPixels, fragment.metrics.heightPixels);
            }
        } catch (ComicException e) {
            Crashlytics.logException(e);
            fragment.showLoadError(fragment.activity);
        }
        return bitmap;
    }
}
