/*
 * Turns a submitted search on the catalog screen into an ACTION_SEARCH intent for
 * SearchableActivity, carrying the query text under SearchManager.QUERY. Text changes while typing
 * are left to the search view's default handling.
 */
package com.obbebex.comics.screens;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;

final class CatalogSearchListener implements SearchView.OnQueryTextListener {

    final CatalogActivity activity;

    CatalogSearchListener(final CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        boolean handled = false;
        // An empty or null query starts nothing and returns false, so the search view keeps its
        // default submit behavior.
        if (!TextUtils.isEmpty(query)) {
            handled = true;
            Intent intent = new Intent(activity, SearchableActivity.class);
            intent.setAction(Intent.ACTION_SEARCH);
            intent.putExtra(SearchManager.QUERY, query);
            activity.startActivity(intent);
        }
        return handled;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

}
