/*
 * Fetches the top-level category list; unlike the other catalogue calls it sends only the API key,
 * and Gson decodes the reply into GetTopCategoryItemsResponse.
 */
package com.obbebex.comics.api;

import android.app.Activity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.obbebex.comics.api.objects.GetTopCategoryItemsResponse;

public final class TopCategoryApi extends BaseApi {

    public static void getTopCategoryItems(Activity ctx, AjaxCallback<GetTopCategoryItemsResponse> cb) {
        AQuery aq = new AQuery(ctx);
        prepareJsonRequest(new TopCategoryParams(), cb);

        aq.transformer(new JsonResponseParser());
        aq.ajax(
                apiUrl("getTopCategoryItems"),
                GetTopCategoryItemsResponse.class,
                cb);
    }

}
