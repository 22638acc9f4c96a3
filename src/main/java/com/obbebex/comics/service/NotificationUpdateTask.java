/*
 * Rebuilds the download notification from the Drive ids still queued. Loading each title blocks,
 * so that work runs in doInBackground. One queued file shows its title, several show an inbox
 * listing every title under a count title, and an empty queue cancels the notification and stops
 * the service. onPostExecute then runs on the main thread and starts the next download while ids
 * remain.
 */
package com.obbebex.comics.service;

import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.drive.DriveId;
import com.obbebex.comics.R;

import java.util.ArrayList;
import java.util.List;

final class NotificationUpdateTask extends AsyncTask<Void, Void, Void> {
  final CloudDownloadService service;

  NotificationUpdateTask(CloudDownloadService service) {
    this.service = service;
  }

  @Override
  protected final Void doInBackground(Void... params) {
    List<String> names = new ArrayList<>();
    for (DriveId id : service.driveIdQueue) {
      names.add(CloudDownloadService.loadDriveFile(service, id).getTitle());
    }

    // The builder and manager may not exist yet when this runs first, so they are set up before
    // use.
    if (service.notificationManager == null) {
      CloudDownloadService.setUpNotification(service);
    }

    if (names.size() > 0) {
      String contentTitle = names.get(0);

      if (service.driveIdQueue.size() > 1) {
        NotificationCompat.InboxStyle style = new NotificationCompat
            .InboxStyle();
        for (String name : names) {
          style.addLine(name);
        }

        // The title becomes the count, for example 3 queued ids give files_downloading_fmt filled
        // with 3.
        contentTitle = service.getString(R.string.files_downloading_fmt,
            service.driveIdQueue.size());
        style.setSummaryText("");
        service.notificationBuilder.setStyle(style);
      } else {
        CloudDownloadService.setUpNotification(service);
      }

      service.notificationBuilder.setContentTitle(contentTitle);
      service.notificationManager.notify(service.notificationId,
          service.notificationBuilder.build());
    } else {
      service.notificationManager.cancel(service.notificationId);
      service.stopSelf();
    }
    return null;
  }

  @Override
  protected final void onPostExecute(Void result) {
    super.onPostExecute(result);
    // This check pairs with SaveComicTask and CloudDownloadTask, which both hand control here, so
    // the queue keeps draining one file at a time.
    if (service.driveIdQueue.size() > 0) {
      CloudDownloadService.startDownloadTask(service);
    }
  }
}
