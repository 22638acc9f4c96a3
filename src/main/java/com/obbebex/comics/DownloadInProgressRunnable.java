package com.obbebex.comics;

import android.app.Activity;

import com.obbebex.comics.screens.ComicDetailsFragment;

/**
 * Tells the user that the comic's download is already queued.
 */
public final class DownloadInProgressRunnable implements Runnable {
    final ComicDetailsFragment fragment;
    final Activity activity;

    public DownloadInProgressRunnable(ComicDetailsFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        fragment.showMessage(activity, R.string.download_in_progress_msg);
    }
}
