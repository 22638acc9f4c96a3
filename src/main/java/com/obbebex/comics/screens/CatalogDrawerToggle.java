/*
 * Swaps the catalog activity's action bar title as its navigation drawer opens and closes:
 * originalTitle while open, currentTitle once closed, with the options menu invalidated each time
 * so it is rebuilt.
 */
package com.obbebex.comics.screens;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import com.obbebex.comics.R;

final class CatalogDrawerToggle extends ActionBarDrawerToggle {
	final CatalogActivity activity;

	/**
	 * The catalog activity is held for its titles and menu, while the plain Activity is what the
	 * base toggle needs.
	 */
	CatalogDrawerToggle(CatalogActivity catalogActivity, Activity activity, DrawerLayout drawerLayout) {
		super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
		this.activity = catalogActivity;
	}

	@Override
	public final void onDrawerClosed(View view) {
		this.activity.getSupportActionBar().setTitle(this.activity.currentTitle);
		this.activity.invalidateOptionsMenu();
	}

	@Override
	public final void onDrawerOpened(View view) {
		this.activity.getSupportActionBar().setTitle(this.activity.originalTitle);
		this.activity.invalidateOptionsMenu();
	}
}
