package com.obbebex.comics.screens;

import com.obbebex.comics.data.dao.ComicDatabase;

/**
 * Loads the row for comicKey. Having a row means the comic is already local, which makes the
 * button open it.
 */
final class LoadComicRunnable implements Runnable {

    final ComicDetailsFragment activity;

    LoadComicRunnable(ComicDetailsFragment mActivity) {
        activity = mActivity;
    }

    @Override
    public final void run() {
        ComicDatabase comicDb = new ComicDatabase(activity.activity);
        activity.comic = comicDb.getByComicKey(activity.comicKey);
        activity.downloadQueued = activity.comic != null;
        activity.refreshDetails();
    }
}
