package com.obbebex.comics.screens;

import android.view.View;

/**
 * Handles the details screen's action button: when the fragment's downloadQueued flag is set the
 * comic is opened, otherwise a download starts.
 */
final class ActionClickListener implements View.OnClickListener {

    final ComicDetailsFragment fragment;

    ActionClickListener(ComicDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.downloadQueued) {
            fragment.openComic();
        } else {
            fragment.startDownload();
        }
    }
}
