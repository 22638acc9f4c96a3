package com.obbebex.comics.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the details fragment through loadDetails when a broadcast with the download-finished
 * action arrives. Intents with any other action are ignored, and the constant-first equals also
 * copes with intents that have no action.
 */
final class DownloadFinishedReceiver extends BroadcastReceiver {

    final ComicDetailsFragment fragment;

    DownloadFinishedReceiver(ComicDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.obbebex.comics.ACTION_DOWNLOAD_FINISHED".equals(action)) {
            fragment.loadDetails();
        }
    }
}
