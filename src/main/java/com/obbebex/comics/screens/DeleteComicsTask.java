/*
 * Batch counterpart of DeleteComicTask, started from the multi-select delete action. It removes
 * each comic's record and cached files in turn, then starts a reload and posts the success
 * message.
 */
package com.obbebex.comics.screens;

import com.obbebex.comics.data.dao.ComicDatabase;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.model.Comic;

import java.util.List;

final class DeleteComicsTask implements Runnable {

    final CatalogFragment fragment;

    final List<Comic> comics;

    DeleteComicsTask(CatalogFragment fragment, List<Comic> comics) {
        this.fragment = fragment;
        this.comics = comics;
    }

    @Override
    public void run() {
        ComicDatabase db = new ComicDatabase(fragment.activity);
        for (Comic comic : comics) {
            db.delete(comic.id);
            ComicFiles.deleteCachedFiles(fragment.activity, comic);
        }

        fragment.loadComics(fragment.type);
        // loadComics only starts a thread, so this message can appear before the reloaded list.
        fragment.handler.post(new DeleteCompleteRunnable(this));
    }
}
