package com.obbebex.comics.screens;

import android.view.View;

import com.obbebex.comics.R;

/**
 * Null or empty results show the empty view. Otherwise the grid adapter is created once and is
 * only notified afterwards, for empty results too.
 */
final class SearchResultsUpdater implements Runnable {

    final SearchableActivity activity;

    SearchResultsUpdater(final SearchableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.results == null || activity.results.size() == 0) {
            activity.emptyView.setVisibility(View.VISIBLE);
            // The grid drops the items of an earlier search.
            if (activity.resultAdapter != null) {
                activity.resultAdapter.notifyDataSetChanged();
            }
            // hide loading indicator
            activity.findViewById(R.id.loading_indicator).setVisibility(View.GONE);
        } else {
            activity.emptyView.setVisibility(View.GONE);
            // notifyDataSetChanged is enough on later runs because SearchResultAdapter reads
            // activity.results live.
            if (activity.resultGrid.getAdapter() == null || activity.resultAdapter == null) {
                activity.resultAdapter = new SearchResultAdapter(activity);
                activity.resultGrid.setAdapter(activity.resultAdapter);
            } else {
                activity.resultAdapter.notifyDataSetChanged();
            }
            activity.resultGrid.setOnItemClickListener(new SearchResultClickListener(this));
            activity.findViewById(R.id.loading_indicator).setVisibility(View.GONE);
        }
    }
}
