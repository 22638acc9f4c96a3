// Stand-in for the Google Mobile Ads SDK: no ad server exists here, so no interstitial ever loads or shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * The listener is dropped here, so it is never called back.
     */
    public void setAdListener(AdListener adListener) {
    }

    public void show() {
        Log.w("InterstitialAd", "No ad loaded for " + adUnitId + "; nothing to show.");
    }
}
