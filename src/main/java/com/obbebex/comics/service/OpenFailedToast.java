/*
 * Runnable posted by ComicOpenTask when the file cannot be read as a comic; it shows a short
 * toast.
 */
package com.obbebex.comics.service;

import android.widget.Toast;

import com.obbebex.comics.R;

final class OpenFailedToast implements Runnable {
  final ComicOpenTask task;

  OpenFailedToast(ComicOpenTask task) {
    this.task = task;
  }

  @Override public final void run() {
    Toast.makeText(task.service, R.string.could_not_open_comic_file,
        Toast.LENGTH_SHORT).show();
  }
}
