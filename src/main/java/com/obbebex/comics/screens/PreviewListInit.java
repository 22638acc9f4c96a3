package com.obbebex.comics.screens;

import android.text.TextUtils;

import com.obbebex.comics.R;

import it.sephiroth.android.library.widget.HListView;

/**
 * Wires the thumbnail strip to the activity. Thumbnail clicks move activity.viewPager, so the
 * pager must be set up before the first click arrives.
 */
final class PreviewListInit implements Runnable {

    final PreviewActivity activity;

    PreviewListInit(final PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // initialize list adapter to create items in list
        activity.thumbnailAdapter = new PreviewListAdapter(activity, activity);
        // initialize list view
        activity.thumbnailList = (HListView) activity.findViewById(R.id.list);
        activity.thumbnailList.setAdapter(activity.thumbnailAdapter);
        // set preview item click listener
        activity.thumbnailList.setOnItemClickListener(new PreviewListClickListener(this));
        // set custom title to action bar
        if (activity.comic != null &&
                !TextUtils.isEmpty(activity.comic.name)) {
            activity.getSupportActionBar().setTitle(activity.comic.name);
        }
    }
}
