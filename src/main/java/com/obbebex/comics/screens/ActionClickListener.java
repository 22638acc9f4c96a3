package com.obbebex.comics.screens;

import android.view.View;

/**
 * The button opens the comic when downloadQueued is set and starts a download otherwise.
 */
final class ActionClickListener implements View.OnClickListener {

    final ComicDetailsFragment activity;

    ActionClickListener(ComicDetailsFragment mActivity) {
        activity = mActivity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.downloadQueued) {
            activity.openComic();
        } else {
            activity.startDownload();
        }
    }
}
