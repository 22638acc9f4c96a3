/*
 * Stores a page count from FileListLoadTask in the preview activity and refreshes its adapters, on
 * the UI thread.
 */
package com.obbebex.comics.screens;

final class PageCountUpdater implements Runnable {
	final int count;
	final FileListLoadTask task;

	PageCountUpdater(FileListLoadTask fileListLoadTask, int count) {
		this.task = fileListLoadTask;
		this.count = count;
	}

	@Override
	public final void run() {
		task.activity.pageCount = count;
		task.activity.refreshAdapters();
	}
}
