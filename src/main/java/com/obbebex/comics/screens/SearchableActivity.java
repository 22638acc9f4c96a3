/*
 * Search results screen. An ACTION_SEARCH intent's query is searched by a SearchRunnable on a
 * worker thread, and showResults lets that worker hand the update to SearchResultsUpdater on the
 * UI thread. A missing comic goes through a yes/no confirmation whose yes answer is handled by
 * ComicDeleteDialogListener. removeComic runs RemoveComicRunnable on another worker thread.
 */
package com.obbebex.comics.screens;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.obbebex.comics.BaseActivity;
import com.obbebex.comics.R;
import com.obbebex.comics.model.Comic;

import java.util.ArrayList;

public class SearchableActivity extends BaseActivity {

    View emptyView;
    GridView resultGrid;
    ArrayList<Comic> results;
    SearchResultAdapter resultAdapter;
    String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.searchable_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView = findViewById(R.id.empty);
        resultGrid = (GridView) findViewById(R.id.grid);

        Intent intent = getIntent();
        // Any other launch action runs no search and leaves query null.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            search(query);
        }
    }

    void search(String query) {
        new Thread(new SearchRunnable(this, query)).start();
    }

    void showResults() {
        runOnUiThread(new SearchResultsUpdater(this));
    }

    void confirmMissingComic(Comic comic) {
        new AlertDialog.Builder(this).setTitle(R.string.warning).setMessage(R.string.comic_not_exists_msg)
                .setPositiveButton(android.R.string.yes, new ComicDeleteDialogListener(this, comic))
                .setNegativeButton(android.R.string.no, null).show();
    }

    void removeComic(Comic comic) {
        new Thread(new RemoveComicRunnable(this, comic)).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case android.R.id.home:
                // The Up button simply finishes this activity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
