package com.obbebex.comics.screens;

import com.obbebex.comics.api.objects.GetSubCategoryItemsResponse;

/**
 * A null response keeps the previous list. The refresh is posted either way, so loading always
 * ends.
 */
final class SubCategoryCallback extends com.androidquery.b.c {
	final OnlineCategoryFragment fragment;

	SubCategoryCallback(OnlineCategoryFragment onlineCategoryFragment) {
		this.fragment = onlineCategoryFragment;
	}

	@Override
	public final void a(Object obj, com.androidquery.b.d status) {
		GetSubCategoryItemsResponse getSubCategoryItemsResponse = (GetSubCategoryItemsResponse) obj;

		if (getSubCategoryItemsResponse != null) {
			fragment.categories = getSubCategoryItemsResponse.getCategories();
		}

		fragment.handler.post(new CategoryListUpdater(fragment));
	}
}
