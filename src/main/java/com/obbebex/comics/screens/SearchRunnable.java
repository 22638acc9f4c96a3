/*
 * Runs one database search for a fixed query against the comics table and hands the outcome to the
 * searchable activity.
 */
package com.obbebex.comics.screens;

import android.database.Cursor;

import com.obbebex.comics.data.dao.ComicDatabase;
import com.obbebex.comics.model.Comic;

import java.util.ArrayList;

/**
 * Finds comics whose name or description contains the query, replaces activity.results, then calls
 * showResults.
 */
final class SearchRunnable implements Runnable {
    final SearchableActivity activity;
    final String query;

    SearchRunnable(SearchableActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        ComicDatabase database = new ComicDatabase(activity);
        ArrayList<Comic> results = new ArrayList<>();
        // Wrapping the query in % matches it anywhere, e.g. "man" becomes "%man%" and matches
        // "Batman"; a % or _ inside the query also acts as a wildcard.
        String mask = '%' + query + '%';
        // The same mask is bound to both placeholders, so name and description are searched alike.
        String[] params = new String[]{mask, mask};
        Cursor cursor = database.database.query("comics", database.columns,
                "name LIKE ? OR description LIKE ?;", params, null, null, null);
        while (cursor.moveToNext()) {
            Comic comic = ComicDatabase.toComic(cursor);
            results.add(comic);
        }
        cursor.close();
        // The list is filled completely before it is assigned, so results never holds a partly
        // filled list.
        activity.results = results;
        activity.showResults();
    }
}
