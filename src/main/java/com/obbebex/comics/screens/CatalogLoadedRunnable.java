/*
 * Runs on the UI thread after LoadCatalogTask has replaced the comics list, and makes the screen
 * match it. An empty list gives the empty view or a redirect to the online screen; otherwise the
 * grid gets its adapter, tap listener and multi-select mode.
 */
package com.obbebex.comics.screens;

import android.view.View;
import android.widget.AbsListView;

import com.obbebex.comics.R;

final class CatalogLoadedRunnable implements Runnable {

    final CatalogFragment fragment;

    CatalogLoadedRunnable(CatalogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.comics.size() == 0) {
            if (fragment.adapter != null) {
                // Refreshes an existing adapter so the grid drops items deleted since the last
                // load.
                fragment.adapter.notifyDataSetChanged();
            }

            if (fragment.openOnline && fragment.activity instanceof CatalogActivity) {
                ((CatalogActivity) fragment.activity).selectItem(R.id.online);
            } else {
                if (fragment.type == CatalogType.RECENT) {
                    fragment.emptyText.setText(R.string.recent_empty_msg);
                    fragment.browseOnlineButton.setVisibility(View.VISIBLE);
                } else {
                    fragment.emptyText.setText(R.string.favorite_empty_msg);
                    fragment.browseOnlineButton.setVisibility(View.GONE);
                }

                fragment.emptyView.setVisibility(View.VISIBLE);
                fragment.hideLoading();
            }
        } else {
            // Cleared once any comics exist. A later empty reload, such as after deleting them
            // all, then shows the empty message instead of jumping to the online screen.
            fragment.openOnline = false;
            fragment.emptyView.setVisibility(View.GONE);

            // Reuses the adapter when the grid already has one. The adapter reads fragment.comics
            // on each call, so the new list shows after the notify.
            if (fragment.gridView.getAdapter() != null && fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            } else {
                fragment.adapter = new CatalogAdapter(fragment);
                fragment.gridView.setAdapter(fragment.adapter);
            }

            fragment.gridView.setOnItemClickListener(new CatalogItemClickListener(this));

            fragment.gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            fragment.gridView.setMultiChoiceModeListener(new CatalogMultiChoiceListener(this));

            fragment.hideLoading();
        }
    }
}
