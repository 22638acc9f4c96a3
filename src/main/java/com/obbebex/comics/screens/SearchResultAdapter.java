/*
 * Adapts the searchable activity's results list to the result grid, with one item per comic
 * showing its cover thumbnail and name. getView reuses item views through a SearchViewHolder and
 * loads each cover from its thumbnail file with Picasso, scaled to the image view.
 */
package com.obbebex.comics.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbebex.comics.R;
import com.obbebex.comics.model.Comic;
import com.obbebex.comics.ui.RecyclingImageView;

import java.io.File;

final class SearchResultAdapter extends BaseAdapter {

    final SearchableActivity activity;

    SearchResultAdapter(final SearchableActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Reads the activity's list on each call, so the adapter follows whatever list is
        // currently assigned to results.
        return activity.results.size();
    }

    @Override
    public Object getItem(int i) {
        return activity.results.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SearchViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.grid_item_comic, parent, false);
            holder = new SearchViewHolder();
            holder.thumb = (RecyclingImageView) view.findViewById(R.id.thumb);
            holder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (SearchViewHolder) view.getTag();
        }
        // Records which result the recycled view now shows.
        holder.position = position;
        final Comic comic = (Comic) getItem(position);
        // A null entry leaves the recycled view's previous cover and title in place.
        if (comic != null) {
            // load cover
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(activity).
                    load(new File(comic.thumbnailFileName)).
                    placeholder(R.drawable.comic_placeholder).
                    error(R.drawable.comic_placeholder);
            // fit() waits until the view is measured and scales the image to its size.
            request.fit();
            request.into(holder.thumb, null);
            holder.title.setText(comic.name);
        }

        return view;
    }
}
