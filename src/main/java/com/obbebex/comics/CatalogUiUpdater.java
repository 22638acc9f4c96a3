package com.obbebex.comics;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.obbebex.comics.screens.CatalogFragment;

/**
 * Posted before a delete; by the time it runs the deleted comics are gone from the shown list, so
 * the grid is redrawn without them.
 */
public final class CatalogUiUpdater implements Runnable {
    final CatalogFragment fragment;

    public CatalogUiUpdater(CatalogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        View view = fragment.getView();
        ListAdapter adapter = view == null ? null : ((GridView) view.findViewById(R.id.grid)).getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
