/*
 * Runnable posted by ComicOpenTask when reading the file throws IOException; it shows a short
 * download failure toast.
 */
package com.obbebex.comics.service;

import android.widget.Toast;

import com.obbebex.comics.R;

final class DownloadFailedToast implements Runnable {
  final ComicOpenTask task;

  DownloadFailedToast(ComicOpenTask task) {
    this.task = task;
  }

  @Override public final void run() {
    Toast.makeText(task.service, R.string.failed_to_download_try_again,
        Toast.LENGTH_SHORT).show();
  }
}
