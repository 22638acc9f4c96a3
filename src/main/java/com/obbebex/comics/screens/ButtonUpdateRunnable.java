package com.obbebex.comics.screens;

import com.obbebex.comics.R;

/**
 * Keeps downloadQueued and the button label in step: true shows Open, false shows Download.
 */
final class ButtonUpdateRunnable implements Runnable {

    final ComicDetailsFragment activity;
    final boolean openable;

    ButtonUpdateRunnable(ComicDetailsFragment mActivity, boolean isComicOpenable) {
        activity = mActivity;
        openable = isComicOpenable;
    }

    @Override
    public final void run() {
        activity.downloadQueued = openable;
        activity.downloadButton.setText(openable? R.string.open : R.string.download);
    }
}
