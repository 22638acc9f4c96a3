package com.obbebex.comics.screens;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obbebex.comics.extract.IntentFactory;
import com.obbebex.comics.model.Comic;

import java.io.File;

/**
 * Opens a result for reading, or offers to delete it when its file can no longer be read.
 */
final class SearchResultClickListener implements AdapterView.OnItemClickListener {

    final SearchResultsUpdater outer;

    SearchResultClickListener(final SearchResultsUpdater outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes activity.results directly, so the list must not change between display
        // and click.
        Comic comic = outer.activity.results.get(position);
        File file = new File(comic.filename);
        // check if comic file exists
        if (file.canRead()) {
            // create click intent
            Intent intent = IntentFactory.createPreviewIntent(outer.activity, comic);
            // continue comic reading
            outer.activity.startActivity(intent);
        } else {
            // show comic delete dialog
            outer.activity.confirmMissingComic(comic);
        }
    }
}
