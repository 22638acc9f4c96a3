/*
 * Handles taps on catalog cells. A comic whose file can still be read opens in the preview screen.
 * A comic whose file is gone brings up a dialog, and its yes button removes the comic's record and
 * cached files on a background thread.
 */
package com.obbebex.comics.screens;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obbebex.comics.R;
import com.obbebex.comics.extract.IntentFactory;
import com.obbebex.comics.model.Comic;

import java.io.File;

final class CatalogItemClickListener implements AdapterView.OnItemClickListener {

    final CatalogLoadedRunnable loadedRunnable;

    CatalogItemClickListener(CatalogLoadedRunnable loadedRunnable) {
        this.loadedRunnable = loadedRunnable;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The grid position indexes fragment.comics directly, the same list CatalogAdapter draws
        // from.
        Comic comic = loadedRunnable.fragment.comics.get(position);

        if (new File(comic.filename).canRead()) {
            // not deleted
            Intent intent = IntentFactory.createPreviewIntent(loadedRunnable.fragment.activity, comic);
            loadedRunnable.fragment.startActivity(intent);
        } else {
            // comic has been deleted
            new AlertDialog.Builder(loadedRunnable.fragment.activity)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.comic_not_exists_msg)
                    .setPositiveButton(android.R.string.yes, new DeleteConfirmListener(loadedRunnable.fragment, comic))
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    }
}
