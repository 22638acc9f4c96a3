/*
 * Downloads the Drive file at the head of the service's queue into the comics files directory on a
 * background thread, and shows its progress in the service's notification. DriveProgressListener
 * reports progress against the file size plus the expected bytes. The copy loop starts its count
 * at the file size, so it reports the upper half of the bar. Every path after a non-null peek
 * removes the head id and publishes 100. onPostExecute hands a finished file to SaveComicTask and
 * otherwise to NotificationUpdateTask, which starts the next download while ids remain.
 */
package com.obbebex.comics.service;

import android.os.AsyncTask;

import com.google.android.gms.drive.DriveId;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class CloudDownloadTask extends AsyncTask<Void, Integer, File> {
  final CloudDownloadService service;

  CloudDownloadTask(CloudDownloadService service) {
    this.service = service;
  }

  @Override protected final File doInBackground(final Void... params) {
    return downloadComic();
  }

  /**
   * Runs on the main thread after downloadComic. A null result covers an empty queue, a failed
   * open, a rejected or already existing name, and a failed copy.
   */
  @Override protected final void onPostExecute(final File result) {
    super.onPostExecute(result);
    if (result != null) {
      new SaveComicTask(service)
          .executeOnExecutor(THREAD_POOL_EXECUTOR, result);
    } else {
      new NotificationUpdateTask(service)
              .executeOnExecutor(THREAD_POOL_EXECUTOR);
    }
  }

  @Override protected final void onProgressUpdate(final Integer[] values) {
    super.onProgressUpdate(values);
    // values[0] is a percent against a maximum of 100, and the info text shows it, for example
    // "42%".
    service.notificationBuilder.setProgress(100, values[0], false)
        .setContentInfo(String.format("%d%%", values[0]));
    service.notificationManager.notify(service.notificationId,
        service.notificationBuilder.build());
  }

  // Lets the Drive progress listener publish progress on this task.
  void publishDownloadProgress(int percent) {
    publishProgress(percent);
  }

  private File downloadComic() {
    File completeFile = null;

    // peek leaves the id in the queue while it downloads, and each exit path below polls it
    // exactly once.
    DriveId driveId = service.driveIdQueue.peek();
    if (driveId != null) {
      com.google.android.gms.drive.DriveFile preview =
          com.google.android.gms.drive.Drive.DriveApi.getFile(service.apiClient, driveId);
      // await blocks, which is why this runs from doInBackground and not on the main thread.
      com.google.android.gms.drive.DriveResource.MetadataResult meta =
          preview.getMetadata(service.apiClient).await();
      com.google.android.gms.drive.Metadata metadata = meta.getMetadata();
      String filename = metadata.getTitle();
      long size = metadata.getFileSize();

      CloudDownloadService.showIndeterminateProgress(service);

      DriveProgressListener progressListener =
          new DriveProgressListener(this, size);

      com.google.android.gms.drive.DriveApi.DriveContentsResult driveContentsResult =
          preview
              .open(service.apiClient, com.google.android.gms.drive.DriveFile.MODE_READ_ONLY, progressListener).await();

      // A failed open drops the id so that the next peek moves on to the following file.
      if (!driveContentsResult.getStatus().isSuccess()) {
        service.driveIdQueue.poll();
        publishProgress(100);
        return null;
      }

      com.google.android.gms.drive.DriveContents driveContents = driveContentsResult.getDriveContents();
      File filesDirectory = ComicFiles.getFilesDirectory(service);
      File comic = new File(filesDirectory, filename);

      // Rejects Drive titles that resolve outside the files directory, such as one containing
      // "../", before anything is written.
      if (!isInsideDirectory(filesDirectory, comic)) {
        driveContents.discard(service.apiClient);
        service.driveIdQueue.poll();
        publishProgress(100);
        return null;
      }

      // An existing file is left untouched: a toast is posted to the service handler and the id is
      // dropped.
      if (comic.exists()) {
        service.handler.post(new FileExistsToast(this, comic));
        driveContents.discard(service.apiClient);
        service.driveIdQueue.poll();
        publishProgress(100);
        return null;
      }

      InputStream in = null;
      OutputStream out = null;
      long totalBytes = 0;
      long lastUpdate = 0;
      try {
        in = new BufferedInputStream(driveContents.getInputStream());
        out = new BufferedOutputStream(new FileOutputStream(comic));
        byte[] buffer = new byte[4096];
        // Starting the clock here means the first update comes 400 ms into the copy, not on the
        // first read.
        lastUpdate = System.currentTimeMillis();
        // Counting starts at size. With size 1000, progress runs from 1000*100/2000 = 50 up to
        // 2000*100/2000 = 100 as the copy proceeds.
        totalBytes = size;
        int len;

        while ((len = in.read(buffer)) != -1) {
          totalBytes += len;
          long now = System.currentTimeMillis();

          // Publish progress at most every 400 ms
          if (now - lastUpdate >= 400) {
            final int progress = (int) ((totalBytes * 100) / (size * 2));
            publishProgress(progress);
            lastUpdate = now;
          }

          out.write(buffer, 0, len);
        }
        // Closed here so that a failing final flush counts as a failed copy.
        out.close();

        // Set only after the whole stream is copied and written; on IOException it stays null,
        // the partial file is deleted and the save step is skipped.
        completeFile = comic;
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (in != null) {
          IoUtils.closeQuietly(in);
        }
        if (out != null) {
          IoUtils.closeQuietly(out);
        }
        if (completeFile == null) {
          // Only a failed copy removes the file; a complete file is kept for SaveComicTask.
          comic.delete();
        }
        // These steps run on success and on failure, so the contents are released and the queue
        // always advances.
        driveContents.discard(service.apiClient);
        service.driveIdQueue.poll();
        publishProgress(100);
      }
    }

    return completeFile;
  }

  /**
   * Compares canonical paths, so ".." and symbolic links are resolved first. The added separator
   * stops "/data/files2/x" from matching the base "/data/files". An IOException counts as outside.
   */
  private static boolean isInsideDirectory(File directory, File file) {
    try {
      String base = directory.getCanonicalPath();
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }
}
