/*
 * Forwards a click to the catalog activity as a selection by the clicked view's id, then closes
 * the menu drawer when the activity has one.
 */
package com.obbebex.comics.screens;

import android.view.View;

final class CatalogClickListener implements View.OnClickListener {

    final CatalogActivity activity;

    CatalogClickListener(final CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectItem(v.getId());
        if (activity.drawerLayout != null) {
            activity.drawerLayout.closeDrawer(activity.menuLayout);
        }
    }
}
