/*
 * Grid cell views cached in the cell's tag by CatalogAdapter.
 */
package com.obbebex.comics.screens;

import android.widget.TextView;

import com.obbebex.comics.ui.RecyclingImageView;

public final class ComicViewHolder {

    public RecyclingImageView image;
    TextView title;
}
