/*
 * Shows a long error toast in the file-list task's activity; FileListLoadTask posts it when
 * setting pages fails.
 */
package com.obbebex.comics.screens;

import android.widget.Toast;

import com.obbebex.comics.R;

final class FileListErrorToast implements Runnable {
	final FileListLoadTask task;

	FileListErrorToast(FileListLoadTask fileListLoadTask) {
		this.task = fileListLoadTask;
	}

	@Override
	public final void run() {
		Toast.makeText(task.activity, R.string.error_occured_try_again, Toast.LENGTH_LONG).show();
	}
}
