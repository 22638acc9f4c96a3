/*
 * Holds one grid cell's child views and the position it last showed, and is kept in the view's
 * tag.
 */
package com.obbebex.comics.screens;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class CategoryViewHolder {
	public int position;
	public ImageView thumb;
	TextView title;
	public View loadingIndicator;
}
