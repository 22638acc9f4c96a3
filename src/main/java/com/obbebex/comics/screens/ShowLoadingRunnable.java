package com.obbebex.comics.screens;

final class ShowLoadingRunnable implements Runnable {

    final CatalogActivity activity;

    ShowLoadingRunnable(final CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Makes the search item visible. HideLoadingRunnable hides it.
        activity.setSearchItemVisible(true);
    }

}
