/*
 * Shows a long error toast in the load task's activity; ComicLoadTask posts it when opening a
 * comic fails.
 */
package com.obbebex.comics.screens;

import android.widget.Toast;

import com.obbebex.comics.R;

final class ComicLoadErrorToast implements Runnable {
	final ComicLoadTask task;

	ComicLoadErrorToast(ComicLoadTask comicLoadTask) {
		this.task = comicLoadTask;
	}

	@Override
	public final void run() {
		Toast.makeText(task.activity, R.string.error_occured_try_again, Toast.LENGTH_LONG).show();
	}
}
