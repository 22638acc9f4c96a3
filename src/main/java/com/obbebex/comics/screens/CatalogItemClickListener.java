package com.obbebex.comics.screens;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obbebex.comics.R;
import com.obbebex.comics.extract.IntentFactory;
import com.obbebex.comics.model.Comic;

import java.io.File;

/**
 * Opens the tapped comic, or offers to remove its entry when the file can no longer be read.
 */
final class CatalogItemClickListener implements AdapterView.OnItemClickListener {

    final CatalogLoadedRunnable parent;

    CatalogItemClickListener(CatalogLoadedRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // position indexes fragment.comics, the same list the adapter shows.
        Comic comic = this.parent.fragment.comics.get(position);

        // canRead is false for a missing file and also for a file the app may not read.
        if (new File(comic.filename).canRead()) {
            // not deleted
            Intent intent = IntentFactory.createPreviewIntent(this.parent.fragment.activity, comic);
            this.parent.fragment.startActivity(intent);
        } else {
            // comic has been deleted
            new AlertDialog.Builder(this.parent.fragment.activity)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.comic_not_exists_msg)
                    .setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this.parent.fragment, comic))
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    }
}
