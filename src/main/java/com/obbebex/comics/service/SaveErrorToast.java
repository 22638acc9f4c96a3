/*
 * Runnable posted by SaveComicTask when saving fails; it shows a short error toast.
 */
package com.obbebex.comics.service;

import android.widget.Toast;

import com.obbebex.comics.R;

final class SaveErrorToast implements Runnable {
  final SaveComicTask task;

  SaveErrorToast(SaveComicTask task) {
    this.task = task;
  }

  @Override public final void run() {
    Toast.makeText(task.service, R.string.error_saving_comic_file,
        Toast.LENGTH_SHORT).show();
  }
}
