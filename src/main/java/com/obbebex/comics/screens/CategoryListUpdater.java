/*
 * Refreshes the category fragment's grid from its categories list; the request callbacks post it
 * to the fragment's handler.
 */
package com.obbebex.comics.screens;

import android.view.View;

final class CategoryListUpdater implements Runnable {
	final OnlineCategoryFragment fragment;

	CategoryListUpdater(OnlineCategoryFragment onlineCategoryFragment) {
		this.fragment = onlineCategoryFragment;
	}

	@Override
	public final void run() {
		// A null or empty list shows the empty view instead of the grid; both branches end by
		// hiding the loading indicator.
		if (fragment.categories != null && fragment.categories.size() != 0) {
			fragment.emptyView.setVisibility(View.GONE);

			if (fragment.gridView.getAdapter() != null && fragment.adapter != null) {
				fragment.adapter.notifyDataSetChanged();
			} else {
				// The adapter is built only once; later runs just notify it that the data changed.
				fragment.adapter = new CategoryAdapter(fragment);
				fragment.gridView.setAdapter(fragment.adapter);
			}

			fragment.gridView.setOnItemClickListener(new CategoryItemClickListener(this));
			fragment.hideLoading();
		} else {
			fragment.emptyView.setVisibility(View.VISIBLE);
			fragment.hideLoading();
		}
	}
}
