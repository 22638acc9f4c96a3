package com.obbebex.comics.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.obbebex.comics.R;
import com.obbebex.comics.model.Comic;

/**
 * Gives a finished download's comic its local file and moves on to the thumbnail. Downloads not
 * in pendingDownloads are ignored; a failed one is dropped with a toast.
 */
final class DownloadCompleteReceiver extends BroadcastReceiver {
  final DownloadListenerService service;

  DownloadCompleteReceiver(DownloadListenerService service) {
    this.service = service;
  }

  @Override public final void onReceive(Context context, Intent intent) {
    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
    Comic comic = service.pendingDownloads.remove(downloadId);
    if (comic == null) {
      return;
    }
    Cursor cursor = service.downloadManager.query(
        new DownloadManager.Query().setFilterById(downloadId));
    try {
      if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
          == DownloadManager.STATUS_SUCCESSFUL) {
        comic.filename = Uri.parse(cursor.getString(
            cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
        DownloadListenerService.fetchThumbnail(service, comic);
      } else {
        Toast.makeText(service, R.string.failed_to_download_try_again,
            Toast.LENGTH_SHORT).show();
      }
    } finally {
      cursor.close();
    }
  }
}
