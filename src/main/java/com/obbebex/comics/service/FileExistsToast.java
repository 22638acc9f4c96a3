/*
 * Runnable posted by CloudDownloadTask when the target file already exists; it shows a long toast
 * with the file name filled in.
 */
package com.obbebex.comics.service;

import android.widget.Toast;

import com.obbebex.comics.R;

import java.io.File;

final class FileExistsToast implements Runnable {
  final CloudDownloadTask task;
  final File file;

  FileExistsToast(CloudDownloadTask task, File file) {
    this.task = task;
    this.file = file;
  }

  @Override public final void run() {
    Toast.makeText(task.service,
        task.service.getString(R.string.file_exists_fmt, file.getName()),
        Toast.LENGTH_LONG).show();
  }
}
