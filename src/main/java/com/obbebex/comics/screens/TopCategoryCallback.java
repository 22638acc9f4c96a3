/*
 * Receives the top-level category request result. A null response leaves categories unchanged, and
 * CategoryListUpdater is posted to the fragment's handler either way, so a failure ends with the
 * earlier list or the empty view.
 */
package com.obbebex.comics.screens;

import com.obbebex.comics.api.objects.GetTopCategoryItemsResponse;

final class TopCategoryCallback extends com.androidquery.callback.AjaxCallback<GetTopCategoryItemsResponse> {
	final OnlineCategoryFragment fragment;

	TopCategoryCallback(OnlineCategoryFragment onlineCategoryFragment) {
		this.fragment = onlineCategoryFragment;
	}

	@Override
	public final void callback(String url, GetTopCategoryItemsResponse itemsResponse, com.androidquery.callback.AjaxStatus status) {

		if (itemsResponse != null) {
			fragment.categories = itemsResponse.getCategories();
		}

		fragment.handler.post(new CategoryListUpdater(fragment));
	}
}
