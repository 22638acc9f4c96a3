/*
 * A runnable that, when run, makes the catalog activity's search item visible again and does
 * nothing else.
 */
package com.obbebex.comics.screens;

final class CatalogRefreshRunnable implements Runnable {

    final CatalogActivity activity;

    CatalogRefreshRunnable(final CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // update action bar item visibility
        activity.setSearchItemVisible(true);
    }

}
