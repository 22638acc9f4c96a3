/*
 * Runs on a background thread started by DeleteConfirmListener. It removes one comic's database
 * record by id and its cached files, then reloads the catalog, which starts its own loading
 * thread.
 */
package com.obbebex.comics.screens;

import com.obbebex.comics.data.dao.ComicDatabase;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.model.Comic;

final class DeleteComicTask implements Runnable {

    final CatalogFragment fragment;

    final Comic comic;

    DeleteComicTask(CatalogFragment fragment, Comic comic) {
        this.fragment = fragment;
        this.comic = comic;
    }

    @Override
    public void run() {
        ComicDatabase db = new ComicDatabase(fragment.activity);
        db.delete(comic.id);
        ComicFiles.deleteCachedFiles(fragment.activity, comic);
        fragment.loadComics(fragment.type);
    }
}
