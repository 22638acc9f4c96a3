package com.obbebex.comics.service;

import com.google.android.gms.ads.e_2;

/**
 * Passes each call straight to the wrapped listener.
 */
final class AdCallbackForwarder extends com.google.android.gms.ads.a_2 {
  final e_2 listener;
  final DownloadListenerService service;

  AdCallbackForwarder(DownloadListenerService service,
      e_2 listener) {
    this.service = service;
    this.listener = listener;
  }

  @Override public final void a() {
    listener.a();
  }
}
