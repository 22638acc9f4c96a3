package com.obbebex.comics.screens;

import com.obbebex.comics.R;

/**
 * Sets the fragment's downloadQueued flag and the button label together, so the label (open or
 * download) matches what ActionClickListener does on the next click.
 */
final class ButtonUpdateRunnable implements Runnable {

    final ComicDetailsFragment fragment;
    final boolean openable;

    ButtonUpdateRunnable(ComicDetailsFragment fragment, boolean isComicOpenable) {
        this.fragment = fragment;
        openable = isComicOpenable;
    }

    @Override
    public final void run() {
        fragment.downloadQueued = openable;
        fragment.downloadButton.setText(openable? R.string.open : R.string.download);
    }
}
