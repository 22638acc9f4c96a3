package com.obbebex.comics.screens;

import com.obbebex.comics.api.objects.GetComicDetailsResponse;

/**
 * Handles the result of the details request.
 */
final class ComicDetailsCallback extends com.androidquery.b.c {

    final ComicDetailsFragment fragment;

    ComicDetailsCallback(ComicDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(Object o, com.androidquery.b.d status) {
        GetComicDetailsResponse details = (GetComicDetailsResponse) o;
        // Fresh details replace the stored ones and trigger another load.
        if (details != null) {
            fragment.details = details;
            fragment.loadDetails();
        } else {
            // On a null result, earlier details are rebound if there are any; otherwise nothing
            // happens.
            if (fragment.details != null) {
                fragment.a.post(new BindViewsRunnable(fragment));
            }
        }
    }
}
