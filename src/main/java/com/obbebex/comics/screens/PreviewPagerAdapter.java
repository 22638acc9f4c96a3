/*
 * Supplies the preview pager with one PreviewFragment per page, or per page pair in double-column
 * mode. Each fragment gets the comic file and the activity's current color values through its
 * arguments bundle.
 */
package com.obbebex.comics.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

final class PreviewPagerAdapter extends FragmentStatePagerAdapter {

    final PreviewActivity activity;

    public PreviewPagerAdapter(final PreviewActivity activity, final FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int i) {
        Bundle args = new Bundle();
        // This key spelling must match what PreviewFragment.onCreate reads.
        args.putInt("extra_potision", i);
        args.putSerializable("extra_file", activity.comicFile);
        // Values are copied when the fragment is built; later changes arrive through the HSV
        // broadcast.
        args.putInt("extra_hue", activity.hue);
        args.putInt("extra_saturation", activity.saturation);
        args.putInt("extra_brightness", activity.brightness);
        return PreviewFragment.newInstance(args);
    }

    @Override
    public int getCount() {
        // Odd page counts round up in double-column mode, e.g. 7 pages give 4 positions.
        return activity.doubleColumn ?
                (int) Math.ceil(activity.pageCount / 2.0d) :
                activity.pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages built before the page list arrived are built again at each data change.
        return POSITION_NONE;
    }
}
