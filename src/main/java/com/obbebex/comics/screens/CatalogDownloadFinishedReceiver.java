/*
 * Reloads the catalog of the fragment's current type whenever the finished-download broadcast
 * arrives. CatalogFragment registers it only between onResume and onPause, so a download that
 * finishes while the screen is paused is picked up by the reload in onResume.
 */
package com.obbebex.comics.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CatalogDownloadFinishedReceiver extends BroadcastReceiver {

    final CatalogFragment fragment;

    CatalogDownloadFinishedReceiver(CatalogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.obbebex.comics.ACTION_DOWNLOAD_FINISHED".equals(action)) {
            fragment.loadComics(fragment.type);
        }
    }
}
