package com.obbebex.comics.screens;

final class HideLoadingRunnable implements Runnable {

    final CatalogActivity activity;

    HideLoadingRunnable(final CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Hides the search item. ShowLoadingRunnable and CatalogRefreshRunnable show it.
        activity.setSearchItemVisible(false);
    }

}
