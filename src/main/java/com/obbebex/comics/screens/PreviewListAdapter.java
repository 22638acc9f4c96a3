package com.obbebex.comics.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.obbebex.comics.R;
import com.obbebex.comics.ui.RecyclingImageView;

/**
 * Thumbnail adapter. Its count matches PreviewPagerAdapter, so list and pager positions line up.
 * Images load through the activity's page controller.
 */
final class PreviewListAdapter extends BaseAdapter {

    private int itemWidth;
    private int itemHeight;
    private Context context;

    final PreviewActivity activity;

    /**
     * comicArchive must already be set on the activity, since getView reads it for every item.
     */
    public PreviewListAdapter(final PreviewActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
        // pass the comic archive to the page controller
        activity.pageController.pageRenderer = activity.comicArchive;
        // initialize preview image size
        this.itemWidth = activity.getResources().getDimensionPixelSize(R.dimen.preview_list_item_width);
        this.itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.preview_list_height);
    }

    @Override
    public int getCount() {
        return activity.doubleColumn ?
                (int) Math.ceil(activity.pageCount / 2.0d) :
                activity.pageCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PreviewViewHolder previewViewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_preview, parent, false);
            previewViewHolder = new PreviewViewHolder();
            previewViewHolder.image = (RecyclingImageView) view.findViewById(R.id.preview);
            view.setTag(previewViewHolder);
        } else {
            previewViewHolder = (PreviewViewHolder) view.getTag();
        }
        // if image is double column we need to generate joined file name
        // and increase page view size
        if (activity.doubleColumn) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth * 2, itemHeight);
            previewViewHolder.image.setLayoutParams(params);
        }
        Object itemPath;
        if (activity.doubleColumn) {
            // The key joins both page paths and a fixed suffix, so it differs from either single
            // page's path. Position 2 covers pages 4 and 5.
            itemPath = activity.comicArchive.getPageName(position * 2) + "" +
                    activity.comicArchive.getPageName(position * 2 + 1) +
                    "double_column";
        } else {
            itemPath = activity.comicArchive.getPageName(position);
        }
        // check if this view has another image attached
        // to avoid image flickering we use tags
        if (!itemPath.equals(previewViewHolder.image.getTag(R.integer.image_path))) {
            // The placeholder flag is true only when this view was last bound to a different path.
            previewViewHolder.image.setTag(R.integer.image_path, itemPath);
            previewViewHolder.image.setTag(R.integer.image_placeholder, true);
        } else {
            previewViewHolder.image.setTag(R.integer.image_placeholder, false);
        }
        // load image; the comic's path keeps the disk cache from handing one comic's thumbnail to
        // another comic with the same page names
        activity.pageController.loadImage(activity.comicFile.getPath() + itemPath, position, previewViewHolder.image,
                itemWidth, itemHeight);
        return view;
    }

}
