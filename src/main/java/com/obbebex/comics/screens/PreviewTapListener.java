package com.obbebex.comics.screens;

/**
 * Tapping the page image toggles the activity's fullscreen mode.
 */
final class PreviewTapListener implements b.a.a.a.l {

    final PreviewFragment fragment;

    PreviewTapListener(final PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a() {
        fragment.activity.toggleFullscreen();
    }
}
