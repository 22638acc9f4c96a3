/*
 * Handles the result of a file download. A file is processed by DownloadFinishTask on a new
 * thread, and a null file shows a failure toast right away.
 */
package com.obbebex.comics.service;

import android.widget.Toast;

import com.obbebex.comics.R;
import com.obbebex.comics.model.Comic;

import java.io.File;

final class DownloadCallback extends com.androidquery.callback.AjaxCallback<File> {
  final Comic comic;
  final DownloadListenerService service;

  DownloadCallback(DownloadListenerService service, Comic comic) {
    this.service = service;
    this.comic = comic;
  }

  @Override public final void callback(String url, File file, com.androidquery.callback.AjaxStatus status) {
    if (file != null) {
      new Thread(new DownloadFinishTask(this, file)).start();
    } else {
      Toast.makeText(service, R.string.failed_to_download_try_again,
          Toast.LENGTH_SHORT).show();
    }
  }
}
