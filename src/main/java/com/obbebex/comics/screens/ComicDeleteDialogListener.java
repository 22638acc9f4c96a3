/*
 * Dialog button handler that removes its stored comic through the searchable activity, whatever
 * button index it receives.
 */
package com.obbebex.comics.screens;

import android.content.DialogInterface;

import com.obbebex.comics.model.Comic;

final class ComicDeleteDialogListener  implements DialogInterface.OnClickListener {

    final SearchableActivity activity;
    final Comic comic;

    ComicDeleteDialogListener(final SearchableActivity activity, final Comic comic) {
        this.activity = activity;
        this.comic = comic;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeComic(comic);
    }
}
