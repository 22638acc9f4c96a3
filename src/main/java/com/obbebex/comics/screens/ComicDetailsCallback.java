/*
 * Receives the result of the comic details request. New details are stored on the fragment and
 * trigger a reload through loadDetails. An empty reply keeps any details already held and just
 * rebinds the views from them.
 */
package com.obbebex.comics.screens;

import com.obbebex.comics.api.objects.GetComicDetailsResponse;

final class ComicDetailsCallback extends com.androidquery.callback.AjaxCallback<GetComicDetailsResponse> {

    final ComicDetailsFragment fragment;

    ComicDetailsCallback(ComicDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void callback(String url, GetComicDetailsResponse details, com.androidquery.callback.AjaxStatus status) {
        if (details != null) {
            fragment.details = details;
            fragment.loadDetails();
        } else {
            if (fragment.details != null) {
                fragment.handler.post(new BindViewsRunnable(fragment));
            }
        }
    }
}
