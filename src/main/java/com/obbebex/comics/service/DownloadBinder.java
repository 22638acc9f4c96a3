/*
 * Binder holding the DownloadListenerService that created it, so that whoever holds the binder can
 * reach that service.
 */
package com.obbebex.comics.service;

import android.os.Binder;

public final class DownloadBinder extends Binder {
  final DownloadListenerService service;

  public DownloadBinder(DownloadListenerService service) {
    this.service = service;
  }
}
