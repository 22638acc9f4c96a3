/*
 * Drives the grid's multi-select mode. Each checked cell is stored in the fragment's selection map
 * under its position, and the action bar title shows the count. The delete action removes the
 * selected comics from the list at once, while a DeleteComicsTask removes their records and files
 * on another thread.
 */
package com.obbebex.comics.screens;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.obbebex.comics.CatalogUiUpdater;
import com.obbebex.comics.R;
import com.obbebex.comics.model.Comic;

import java.util.ArrayList;

final class CatalogMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

    final CatalogLoadedRunnable loadedRunnable;

    CatalogMultiChoiceListener(CatalogLoadedRunnable loadedRunnable) {
        this.loadedRunnable = loadedRunnable;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        if (checked) {
            loadedRunnable.fragment.selectedComics.put(position, loadedRunnable.fragment.comics.get(position));
        } else {
            loadedRunnable.fragment.selectedComics.remove(position);
        }

        int size = loadedRunnable.fragment.selectedComics.size();

        // Uses the singular string for exactly one selection; any other count, such as 3, uses the
        // plural one.
        mode.setTitle(loadedRunnable.fragment.getString(
                (size == 1) ? R.string.comic_selected_fmt : R.string.comics_selected_fmt, size));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        loadedRunnable.fragment.actionMode = mode;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.catalog_context_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                loadedRunnable.fragment.handler.post(new CatalogUiUpdater(loadedRunnable.fragment));

                // The copy is taken before mode.finish(), because its onDestroyActionMode clears
                // selectedComics; this way the delete thread keeps its own list.
                final ArrayList<Comic> selectedCopy = new ArrayList<Comic>(
                        loadedRunnable.fragment.selectedComics.values());
                final Thread t = new Thread(new DeleteComicsTask(loadedRunnable.fragment, selectedCopy));
                t.start();

                // Must also run before finish(), while the selection map still holds the chosen
                // comics.
                loadedRunnable.fragment.comics.removeAll(loadedRunnable.fragment.selectedComics.values());
                mode.finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        loadedRunnable.fragment.selectedComics.clear();
    }
}
