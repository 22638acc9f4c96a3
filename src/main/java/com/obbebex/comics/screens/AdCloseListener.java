package com.obbebex.comics.screens;

/**
 * Calls interstitialAd.a on the activity whenever this listener's a callback fires.
 */
final class AdCloseListener extends com.google.android.gms.ads.a_2 {
	final PreviewActivity activity;

	AdCloseListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void a() {
		activity.interstitialAd.a();
	}
}
