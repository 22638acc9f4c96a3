package com.obbebex.comics.service;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the interstitial as soon as it has loaded.
 */
final class InterstitialLoadedListener extends com.google.android.gms.ads.AdListener {
  final InterstitialAd interstitial;
  final DownloadListenerService service;

  InterstitialLoadedListener(DownloadListenerService service,
      InterstitialAd interstitial) {
    this.service = service;
    this.interstitial = interstitial;
  }

  @Override public final void onAdLoaded() {
    interstitial.show();
  }
}
