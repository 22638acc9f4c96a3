/*
 * Sets up the preview ViewPager on the activity: it builds and attaches the fragment adapter,
 * jumps to the last page when there are pages, and installs the page change listener.
 */
package com.obbebex.comics.screens;

import com.obbebex.comics.R;
import com.obbebex.comics.ui.CustomViewPager;

final class PreviewPagerInit implements Runnable {

    final PreviewActivity activity;

    PreviewPagerInit(final PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // initialize pager adapter to create fragments instances
        activity.pageAdapter = new PreviewPagerAdapter(activity, activity.getSupportFragmentManager());
        // initialize view pager
        activity.viewPager = (CustomViewPager) activity.findViewById(R.id.pager);
        // Leaves a 10 pixel gap between neighboring pages.
        activity.viewPager.setPageMargin(10);
        activity.viewPager.setAdapter(activity.pageAdapter);
        // With zero pages there is nothing to jump to.
        if (activity.pageCount > 0) {
            activity.jumpToLastPage();
        }
        activity.viewPager.setOnPageChangeListener(new PreviewPageChangeListener(this));
    }
}
