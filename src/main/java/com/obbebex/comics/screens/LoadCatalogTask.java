/*
 * Background loader for CatalogFragment. It reads the comics for the requested type from the local
 * database, stores them as the fragment's list, then posts CatalogLoadedRunnable to the UI thread
 * to refresh the screen.
 */
package com.obbebex.comics.screens;

import android.database.Cursor;

import com.obbebex.comics.data.dao.ComicDatabase;
import com.obbebex.comics.model.Comic;

import java.util.ArrayList;

final class LoadCatalogTask implements Runnable {

    final CatalogFragment fragment;

    final CatalogType type;

    LoadCatalogTask(CatalogFragment fragment, CatalogType type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void run() {
        ComicDatabase db = new ComicDatabase(fragment.activity);

        // Only RECENT and FAVORITE load a list; any other type leaves fragment.comics as it was.
        switch (type) {
            case RECENT: {
                // most recently updated comics first
                ArrayList<Comic> recent = new ArrayList<Comic>();
                Cursor cursor = db.database.query("comics", db.columns, null, null, null, null, "updated_date_ms DESC");
                while (cursor.moveToNext()) {
                    recent.add(ComicDatabase.toComic(cursor));
                }
                cursor.close();
                // The list is replaced rather than filled in place; the adapter reads
                // fragment.comics on each call, so it shows the new list once notified.
                fragment.comics = recent;
                break;
            }
            case FAVORITE:
                fragment.comics = db.getFavorites();
                break;
            default:
                break;
        }

        fragment.activity.runOnUiThread(new CatalogLoadedRunnable(fragment));
    }
}
