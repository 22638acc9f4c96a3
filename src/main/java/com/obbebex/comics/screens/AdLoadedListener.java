package com.obbebex.comics.screens;

/**
 * Shows the activity's interstitialAd as soon as it has loaded.
 */
final class AdLoadedListener extends com.google.android.gms.ads.AdListener {
	final PreviewActivity activity;

	AdLoadedListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onAdLoaded() {
		activity.interstitialAd.show();
	}
}
