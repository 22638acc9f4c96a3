package com.obbebex.comics.screens;

final class HideSearchItemRunnable implements Runnable {

    final CatalogActivity activity;

    HideSearchItemRunnable(final CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Hides the search item. ShowSearchItemRunnable and CatalogRefreshRunnable show it.
        activity.setSearchItemVisible(false);
    }

}
