package com.obbebex.comics.service;

import com.obbebex.comics.extract.ComicFiles;

import java.io.File;

/**
 * Stores the downloaded comic, using the file path as its thumbnail, unless its filename is already
 * stored.
 */
final class DownloadFinishTask implements Runnable {
  final DownloadCallback callback;
  final File file;

  DownloadFinishTask(DownloadCallback callback, File file) {
    this.callback = callback;
    this.file = file;
  }

  @Override public final void run() {
    callback.comic.thumbnailFileName = file.getPath();

    if (callback.service.comicStorage.getByFilename(callback.comic.filename) == null) {
      callback.service.comicStorage.insert(callback.comic);
      DownloadListenerService.sendDownloadUpdatedBroadcast(callback.service);
    }

    // Checked whether or not an insert happened, so the service stops once downloads are done.
    if (ComicFiles.isDownloadListEmpty(callback.service.downloadManager)) {
      callback.service.stopSelf();
    }
  }
}
