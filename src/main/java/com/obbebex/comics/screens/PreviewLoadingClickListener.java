/*
 * Tapping a preview page's loading indicator toggles fullscreen on the host PreviewActivity, just
 * as tapping the page does.
 */
package com.obbebex.comics.screens;

import android.view.View;

final class PreviewLoadingClickListener implements View.OnClickListener {

    final PreviewFragment fragment;

    PreviewLoadingClickListener(final PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.toggleFullscreen();
    }
}
