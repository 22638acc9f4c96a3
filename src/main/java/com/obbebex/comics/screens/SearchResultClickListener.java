/*
 * Opens a tapped search result for reading if its comic file is readable, and otherwise asks the
 * activity to confirm what to do about the missing comic.
 */
package com.obbebex.comics.screens;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obbebex.comics.extract.IntentFactory;
import com.obbebex.comics.model.Comic;

import java.io.File;

final class SearchResultClickListener implements AdapterView.OnItemClickListener {

    final SearchResultsUpdater resultsUpdater;

    SearchResultClickListener(final SearchResultsUpdater resultsUpdater) {
        this.resultsUpdater = resultsUpdater;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same results list that the grid's adapter draws from.
        Comic comic = resultsUpdater.activity.results.get(position);
        // canRead below is false both for a missing file and for one without read access.
        File file = new File(comic.filename);
        // check if comic file exists
        if (file.canRead()) {
            // create click intent
            Intent intent = IntentFactory.createPreviewIntent(resultsUpdater.activity, comic);
            // continue comic reading
            resultsUpdater.activity.startActivity(intent);
        } else {
            // show comic delete dialog
            resultsUpdater.activity.confirmMissingComic(comic);
        }
    }
}
