// Stand-in for the Google Mobile Ads SDK: no ad server exists here, so these callbacks are never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
