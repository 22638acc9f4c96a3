package com.obbebex.comics.screens;

import android.support.v4.view.cs;

final class PreviewPageChangeListener implements cs {

    final PreviewPagerInit outer;

    PreviewPageChangeListener(final PreviewPagerInit outer) {
        this.outer = outer;
    }

    @Override
    public void a() {
        // adState is never reset here. After five changes, every change past the five-minute gap
        // shows an ad.
        outer.activity.adState++;
        // show an ad after at least 5 page changes, at most once every 5 minutes
        if (outer.activity.adState >= 5 &&
                System.currentTimeMillis() - outer.activity.startTime >= 300000L) {
            outer.activity.showAdvertisement();
            outer.activity.loadAdvertisement();
            // The window restarts from the last ad shown, not from the last page change.
            outer.activity.startTime = System.currentTimeMillis();
        }
    }
}
