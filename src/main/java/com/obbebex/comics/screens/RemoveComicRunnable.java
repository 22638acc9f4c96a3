/*
 * Deletes the given comic's database row by its id, then reruns the activity's current query so
 * the removed comic drops out of the search results.
 */
package com.obbebex.comics.screens;

import com.obbebex.comics.data.dao.ComicDatabase;
import com.obbebex.comics.model.Comic;

final class RemoveComicRunnable implements Runnable {

    final Comic comic;
    final SearchableActivity activity;

    RemoveComicRunnable(final SearchableActivity activity, final Comic comic) {
        this.activity = activity;
        this.comic = comic;
    }

    @Override
    public void run() {
        ComicDatabase database = new ComicDatabase(activity);
        database.delete(comic.id);
        // update search results
        activity.search(activity.query);
    }
}
