/*
 * Button click handler that switches the host screen to the online catalog, and does nothing when
 * the fragment's activity is not a CatalogActivity.
 */
package com.obbebex.comics.screens;

import android.view.View;

import com.obbebex.comics.R;

final class BrowseOnlineClickListener implements View.OnClickListener {

    final CatalogFragment fragment;

    BrowseOnlineClickListener(CatalogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.activity instanceof CatalogActivity) {
            ((CatalogActivity) fragment.activity).selectItem(R.id.online);
        }
    }
}
