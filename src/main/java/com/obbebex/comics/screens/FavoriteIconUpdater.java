/*
 * Sets the preview activity's favorite menu item to the on or off icon and its matching title.
 */
package com.obbebex.comics.screens;

import com.obbebex.comics.R;
import com.obbebex.comics.model.Comic;

final class FavoriteIconUpdater implements Runnable {
	final Comic comic;
	final FavoriteStateLoader loader;

	FavoriteIconUpdater(FavoriteStateLoader favoriteStateLoader, Comic comic) {
		this.loader = favoriteStateLoader;
		this.comic = comic;
	}

	@Override
	public final void run() {
		// A null comic shows the off state, as if it were not a favorite.
		if (comic != null && comic.favorite) {
			loader.activity.favMenuItem.setIcon(R.drawable.ic_action_fav_on);
			loader.activity.favMenuItem.setTitle(R.string.remove_from_favorites);
		} else {
			loader.activity.favMenuItem.setIcon(R.drawable.ic_action_fav_off);
			loader.activity.favMenuItem.setTitle(R.string.add_to_favorites);
		}
	}
}
