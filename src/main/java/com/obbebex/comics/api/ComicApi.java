/*
 * Requests one comic's details by key: the callback is set up as a JSON POST, and a Gson
 * transformer decodes the reply into GetComicDetailsResponse before cb runs.
 */
package com.obbebex.comics.api;

import android.app.Activity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.obbebex.comics.api.objects.GetComicDetailsResponse;

public final class ComicApi extends BaseApi {

    public static void getComicDetails(Activity ctx, String comicKey, AjaxCallback<GetComicDetailsResponse> cb) {
        AQuery aq = new AQuery(ctx);
        prepareJsonRequest(new ComicDetailsParams(comicKey), cb);

        aq.transformer(new JsonResponseParser());
        aq.ajax(
                apiUrl("getComicDetails"),
                GetComicDetailsResponse.class,
                cb);
    }
}
