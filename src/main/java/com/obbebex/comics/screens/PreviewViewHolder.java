package com.obbebex.comics.screens;

import com.obbebex.comics.ui.RecyclingImageView;

/**
 * Holds the image view of a preview list item.
 *
 * @see PreviewListAdapter ViewAdapter
 */
public final class PreviewViewHolder {

    /**
     * PreviewListAdapter tags this with the image path and the placeholder flag.
     */
    public RecyclingImageView image;

}
