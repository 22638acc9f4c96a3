/*
 * Turns a freshly downloaded Drive file into a stored Comic on a background thread. The display
 * name comes from the file name and is replaced by a non-empty cbw series, the summary likewise,
 * and the thumbnail is the first extracted image. The record is inserted, or updated when its path
 * is already stored, and then a broadcast is sent. onPreExecute switches the notification to
 * indeterminate progress. onPostExecute either chains NotificationUpdateTask for the next id or
 * cancels the notification and stops the service.
 */
package com.obbebex.comics.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.obbebex.comics.reader.ComicException;
import com.obbebex.comics.model.Comic;
import com.obbebex.comics.extract.ArchiveExtractor;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.WebComicParser;

import java.io.File;
import java.io.IOException;

final class SaveComicTask extends AsyncTask<File, Void, Void> {
  final CloudDownloadService service;

  SaveComicTask(CloudDownloadService service) {
    this.service = service;
  }

  @Override protected final Void doInBackground(File... params) {
    return saveComic(params);
  }

  @Override protected final void onPostExecute(Void result) {
    super.onPostExecute(result);
    if (service.driveIdQueue.size() > 0) {
      // execute() uses the serial default executor; the notification task then starts the next
      // download itself.
      new NotificationUpdateTask(service).execute();
    } else {
      service.notificationManager.cancel(service.notificationId);
      service.stopSelf();
    }
  }

  @Override protected final void onPreExecute() {
    super.onPreExecute();
    CloudDownloadService.showIndeterminateProgress(service);
  }

  private Void saveComic(File... params) {
    // Only the first file is handled; CloudDownloadTask always passes exactly one.
    File comic = params[0];
    Comic fileInfo = null;

    try {
      String seriesName = ComicFiles.toDisplayName(comic.getName());
      String description = "";
      File thumb = ArchiveExtractor.extractFirstImage(service, comic);

      if (ComicFiles.isCbwName(comic.getName())) {
        WebComicParser parser = new WebComicParser().parse(comic);
        if (!TextUtils.isEmpty(parser.series)) {
          seriesName = parser.series;
        }

        if (!TextUtils.isEmpty(parser.summary)) {
          description = parser.summary;
        }
      }

      fileInfo = new Comic();
      fileInfo.name = seriesName;
      fileInfo.filename = comic.getPath();
      fileInfo.thumbnailFileName = thumb.getPath();
      fileInfo.updateFileSize();
      fileInfo.description = description;

      Comic existingFileInfo = service.comicStorage.getByFilename(comic.getPath());
      if (existingFileInfo == null) {
        long result = service.comicStorage.insert(fileInfo);
        // An insert returning -1 stored nothing, so the cached files made for this comic are
        // removed.
        if (result == -1) {
          ComicFiles.deleteCachedFiles(service, fileInfo);
        }
      } else {
        // Reusing the stored id makes update replace the existing row instead of adding a
        // duplicate.
        fileInfo.id = existingFileInfo.id;
        service.comicStorage.update(fileInfo);
      }

      CloudDownloadService.sendDownloadUpdatedBroadcast(service);
    } catch (ComicException | IOException e) {
      Crashlytics.logException(e);
      // Deleting the failed file keeps a retry from being stopped by the file-exists check in
      // CloudDownloadTask.
      if (comic.exists()) {
        comic.delete();
      }
      // The toast goes through the service handler, not this background thread.
      service.handler.post(new SaveErrorToast(this));
    }

    return null;
  }
}
