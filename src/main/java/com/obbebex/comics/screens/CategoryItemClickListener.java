/*
 * Opens the tapped grid item by asking the fragment's FragmentSwitcher to show a new fragment.
 */
package com.obbebex.comics.screens;

import android.view.View;
import android.widget.AdapterView;

import com.obbebex.comics.BaseFragment;
import com.obbebex.comics.api.objects.ComicCategoryItem;

final class CategoryItemClickListener implements AdapterView.OnItemClickListener {
	final CategoryListUpdater updater;

	CategoryItemClickListener(CategoryListUpdater categoryListUpdater) {
		this.updater = categoryListUpdater;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
		// The position indexes the same categories list that the adapter shows, so the two must
		// stay in step.
		ComicCategoryItem comicCategoryItem = updater.fragment.categories.get(i);
		BaseFragment baseFragment;

		// Only the exact type string CATEGORY opens another category page; any other type opens
		// the comic details.
		if (comicCategoryItem.getType().equals("CATEGORY")) {
			baseFragment = OnlineCategoryFragment.newInstance(comicCategoryItem);
		} else {
			baseFragment = ComicDetailsFragment.newInstance(comicCategoryItem);
		}

		updater.fragment.listener.showFragment(baseFragment);
	}
}
