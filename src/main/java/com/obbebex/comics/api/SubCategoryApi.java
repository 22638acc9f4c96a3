/*
 * Fetches the items under one category key: the callback is configured as a JSON POST, and a Gson
 * transformer decodes the reply into GetSubCategoryItemsResponse.
 */
package com.obbebex.comics.api;

import android.app.Activity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.obbebex.comics.api.objects.GetSubCategoryItemsResponse;

public final class SubCategoryApi extends BaseApi {

    public static void getSubCategoryItems(Activity ctx, String categoryKey, AjaxCallback<GetSubCategoryItemsResponse> cb) {
        AQuery aq = new AQuery(ctx);
        prepareJsonRequest(new SubCategoryParams(categoryKey), cb);

        // Set before ajax so this request uses it.
        aq.transformer(new JsonResponseParser());
        aq.ajax(
                apiUrl("getSubCategoryItems"),
                GetSubCategoryItemsResponse.class,
                cb);
    }

}
