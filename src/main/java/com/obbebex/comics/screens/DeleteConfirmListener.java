/*
 * Yes button of the missing-file dialog; it starts a DeleteComicTask on a new thread so the
 * database and file work stays off the UI thread.
 */
package com.obbebex.comics.screens;

import android.content.DialogInterface;

import com.obbebex.comics.model.Comic;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final CatalogFragment fragment;
    final Comic comic;

    DeleteConfirmListener(CatalogFragment fragment, Comic comic) {
        this.fragment = fragment;
        this.comic = comic;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Thread t = new Thread(new DeleteComicTask(fragment, comic));
        t.start();
    }
}
