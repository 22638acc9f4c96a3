/*
 * Looks up the comic by its file path, then hands the result to FavoriteIconUpdater on the UI
 * thread.
 */
package com.obbebex.comics.screens;

import com.obbebex.comics.model.Comic;

final class FavoriteStateLoader implements Runnable {
	final PreviewActivity activity;

	FavoriteStateLoader(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void run() {
		final Comic comic = activity.comicDb.getByFilename(activity.comicFile.getPath());
		activity.runOnUiThread(new FavoriteIconUpdater(this, comic));
	}
}
