/*
 * Flips the favorite flag of the comic stored under the activity's comicId, saves it, and asks the
 * activity to refresh its favorite icon.
 */
package com.obbebex.comics.screens;

import com.obbebex.comics.model.Comic;

final class FavoriteToggler implements Runnable {
	final PreviewActivity activity;

	FavoriteToggler(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void run() {
		Comic comic = activity.comicDb.getById(activity.comicId);
		comic.favorite = !comic.favorite;
		activity.comicDb.update(comic);
		activity.refreshFavorite();
	}
}
