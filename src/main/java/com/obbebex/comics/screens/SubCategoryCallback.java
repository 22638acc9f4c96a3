/*
 * Receives the sub-category request result. A null response leaves categories unchanged, and
 * CategoryListUpdater is posted to the fragment's handler either way, so a failure ends with the
 * earlier list or the empty view.
 */
package com.obbebex.comics.screens;

import com.obbebex.comics.api.objects.GetSubCategoryItemsResponse;

final class SubCategoryCallback extends com.androidquery.callback.AjaxCallback<GetSubCategoryItemsResponse> {
	final OnlineCategoryFragment fragment;

	SubCategoryCallback(OnlineCategoryFragment onlineCategoryFragment) {
		this.fragment = onlineCategoryFragment;
	}

	@Override
	public final void callback(String url, GetSubCategoryItemsResponse itemsResponse, com.androidquery.callback.AjaxStatus status) {

		if (itemsResponse != null) {
			fragment.categories = itemsResponse.getCategories();
		}

		fragment.handler.post(new CategoryListUpdater(fragment));
	}
}
