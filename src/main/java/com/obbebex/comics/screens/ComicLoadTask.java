/*
 * Opens the preview activity's comic file. It stamps the comic's database row with the current
 * time, opens the archive, imports the comic when it has pages, records the page count, and queues
 * the pager and list setup on the UI thread. A ComicException is logged and turned into an error
 * toast.
 */
package com.obbebex.comics.screens;

import android.content.ContentValues;

import com.crashlytics.android.Crashlytics;
import com.obbebex.comics.reader.Comic;
import com.obbebex.comics.reader.ComicException;

final class ComicLoadTask implements Runnable {
	final PreviewActivity activity;

	ComicLoadTask(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void run() {
		try {
			// Mark the comic as recently opened
			if (this.activity.comicId > -1L) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("updated_date_ms", System.currentTimeMillis());
				this.activity.comicDb.database.update("comics", contentValues, "_id = " + this.activity.comicId, null);
			}

			this.activity.comicArchive = Comic.open(this.activity, this.activity.comicFile);

			if (this.activity.comicArchive.getPageCount() > 0) {
				this.activity.importComic(this.activity.comicArchive);
			}

			// pageCount is set before the two UI tasks are queued, so they read the new value.
			this.activity.pageCount = this.activity.comicArchive.getPageCount();
			this.activity.runOnUiThread(new PreviewPagerInit(this.activity));
			this.activity.runOnUiThread(new PreviewListInit(this.activity));
		} catch (ComicException e) {
			Crashlytics.logException(e);
			this.activity.mainHandler.post(new ComicLoadErrorToast(this));
		}
	}
}
