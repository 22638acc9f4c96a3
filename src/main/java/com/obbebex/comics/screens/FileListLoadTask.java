/*
 * Gives the open comic archive a new page list and imports the comic when it has pages. The new
 * count goes to the UI thread through PageCountUpdater. A ComicException is logged and shown as an
 * error toast.
 */
package com.obbebex.comics.screens;

import com.crashlytics.android.Crashlytics;
import com.obbebex.comics.reader.ComicException;

import java.util.ArrayList;

final class FileListLoadTask implements Runnable {
	final PreviewActivity activity;
	final ArrayList<String> fileList;

	FileListLoadTask(PreviewActivity previewActivity, ArrayList<String> fileList) {
		this.activity = previewActivity;
		this.fileList = fileList;
	}

	@Override
	public final void run() {
		try {
			this.activity.comicArchive.setPages(this.fileList);
			int pageCount = this.activity.comicArchive.getPageCount();

			if (pageCount > 0) {
				this.activity.importComic(this.activity.comicArchive);
			}

			this.activity.runOnUiThread(new PageCountUpdater(this, pageCount));
		} catch (ComicException e) {
			Crashlytics.logException(e);
			this.activity.mainHandler.post(new FileListErrorToast(this));
		}
	}
}
