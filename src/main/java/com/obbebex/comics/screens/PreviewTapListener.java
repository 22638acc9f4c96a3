/*
 * A tap anywhere on a preview page's zoomable image toggles fullscreen on the fragment's host
 * PreviewActivity.
 */
package com.obbebex.comics.screens;

final class PreviewTapListener implements uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener {

    final PreviewFragment fragment;

    PreviewTapListener(final PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onViewTap(android.view.View view, float x, float y) {
        fragment.activity.toggleFullscreen();
    }
}
