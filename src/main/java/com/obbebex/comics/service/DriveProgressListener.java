/*
 * Forwards a Drive download percent to its task. With bytesExpect equal to the stored length of
 * 1000, 500 bytes gives 50000 / 2000 = 25.
 */
package com.obbebex.comics.service;

final class DriveProgressListener implements com.google.android.gms.drive.DriveFile.DownloadProgressListener {
  final CloudDownloadTask task;
  final long length;

  DriveProgressListener(CloudDownloadTask task, long length) {
    this.task = task;
    this.length = length;
  }

  @Override public final void onProgress(long bytesDownloaded, long bytesExpect) {
    int percent = (int) ((bytesDownloaded * 100) / (length + bytesExpect));
    task.publishDownloadProgress(percent);
  }
}
