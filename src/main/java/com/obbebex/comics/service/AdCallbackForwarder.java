package com.obbebex.comics.service;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Passes each call straight to the wrapped listener.
 */
final class AdCallbackForwarder extends com.google.android.gms.ads.AdListener {
  final InterstitialAd listener;
  final DownloadListenerService service;

  AdCallbackForwarder(DownloadListenerService service,
      InterstitialAd listener) {
    this.service = service;
    this.listener = listener;
  }

  @Override public final void onAdLoaded() {
    listener.show();
  }
}
