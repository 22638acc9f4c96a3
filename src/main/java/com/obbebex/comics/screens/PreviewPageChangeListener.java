package com.obbebex.comics.screens;

import android.support.v4.view.ViewPager;

final class PreviewPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final PreviewPagerInit outer;

    PreviewPageChangeListener(final PreviewPagerInit outer) {
        this.outer = outer;
    }

    @Override
    public void onPageSelected(int position) {
        // loadInterstitial sets interstitialState back to 1, and AdLoadedListener shows the ad once
        // it has loaded; it runs before show() so interstitialAd is never null there.
        outer.activity.interstitialState++;
        // show an ad after at least 5 page changes, at most once every 5 minutes
        if (outer.activity.interstitialState >= 5 &&
                System.currentTimeMillis() - outer.activity.startTime >= 300000L) {
            outer.activity.loadInterstitial();
            outer.activity.interstitialAd.show();
            // The window restarts from the last ad shown, not from the last page change.
            outer.activity.startTime = System.currentTimeMillis();
        }
    }
}
