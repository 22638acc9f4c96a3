/*
 * Feeds the catalog grid from the fragment's comics list, building one ComicGridItemView per
 * comic. Each cell gets a thumbnail loaded from a local file, and its checked state comes from the
 * fragment's selection map, which is keyed by grid position.
 */
package com.obbebex.comics.screens;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obbebex.comics.R;
import com.obbebex.comics.model.Comic;
import com.obbebex.comics.ui.ComicGridItemView;

import java.io.File;

final class CatalogAdapter extends BaseAdapter {

    final CatalogFragment fragment;

    CatalogAdapter(CatalogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.comics.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.comics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so any code that needs to tell rows apart must use the position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are ones this method returned earlier, so the cast holds. A new cell gets
        // full width and its own height, and keeps its child views in a holder stored as its tag.
        ComicGridItemView gridItemView = (ComicGridItemView) convertView;

        ComicViewHolder holder;
        if (gridItemView == null) {
            gridItemView = new ComicGridItemView(fragment.activity);
            gridItemView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            holder = new ComicViewHolder();
            holder.image = gridItemView.getImageView();
            holder.title = gridItemView.getTextView();

            gridItemView.setTag(holder);
        } else {
            holder = (ComicViewHolder) gridItemView.getTag();
        }

        Comic comic = (Comic) getItem(position);
        if (comic != null) {
            // The placeholder shows while the thumbnail file loads and also when it cannot be
            // read; fit() scales the image to the image view's size.
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(fragment.activity)
                    .load(new File(comic.thumbnailFileName))
                    .placeholder(R.drawable.comic_placeholder)
                    .error(R.drawable.comic_placeholder);
            request.fit();
            request.into(holder.image, null);
            holder.title.setText(comic.name);
        }

        // Set on every bind, because a recycled cell may still show the checked state of the comic
        // it displayed before.
        gridItemView.setChecked(fragment.selectedComics.get(position) != null);

        return gridItemView;
    }
}
