package com.obbebex.comics.screens;

import com.obbebex.comics.data.dao.ComicDatabase;

/**
 * Looks up the fragment's comic by its key in a new ComicDatabase. It marks the comic openable
 * (downloadQueued) exactly when a row was found, then refreshes the details views.
 */
final class LoadComicRunnable implements Runnable {

    final ComicDetailsFragment fragment;

    LoadComicRunnable(ComicDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ComicDatabase comicDb = new ComicDatabase(fragment.activity);
        fragment.comic = comicDb.getByComicKey(fragment.comicKey);
        fragment.downloadQueued = fragment.comic != null;
        fragment.refreshDetails();
    }
}
