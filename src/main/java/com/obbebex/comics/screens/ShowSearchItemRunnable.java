package com.obbebex.comics.screens;

final class ShowSearchItemRunnable implements Runnable {

    final CatalogActivity activity;

    ShowSearchItemRunnable(final CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Makes the search item visible. HideSearchItemRunnable hides it.
        activity.setSearchItemVisible(true);
    }

}
