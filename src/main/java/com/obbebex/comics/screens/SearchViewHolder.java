package com.obbebex.comics.screens;

import android.widget.TextView;

import com.obbebex.comics.ui.RecyclingImageView;

/**
 * Holds the views of a search result grid item.
 *
 * @see SearchResultAdapter SearchAdapter
 */
public final class SearchViewHolder {

    /**
     * Updated on every bind by SearchResultAdapter.getView.
     */
    public int position;
    public RecyclingImageView thumb;
    TextView title;

}
