package com.obbebex.comics.screens;

import android.support.v4.view.ViewPager;

final class PreviewPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final PreviewPagerInit pagerInit;

    PreviewPageChangeListener(final PreviewPagerInit pagerInit) {
        this.pagerInit = pagerInit;
    }

    @Override
    public void onPageSelected(int position) {
        // loadInterstitial sets interstitialState back to 1, and AdLoadedListener shows the ad once
        // it has loaded; it runs before show() so interstitialAd is never null there.
        pagerInit.activity.interstitialState++;
        // show an ad after at least 5 page changes, at most once every 5 minutes
        if (pagerInit.activity.interstitialState >= 5 &&
                System.currentTimeMillis() - pagerInit.activity.startTime >= 300000L) {
            pagerInit.activity.loadInterstitial();
            pagerInit.activity.interstitialAd.show();
            // The window restarts from the last ad shown, not from the last page change.
            pagerInit.activity.startTime = System.currentTimeMillis();
        }
    }
}
