/*
 * Feeds a grid from the category fragment's categories list, which it reads on every call rather
 * than keeping a copy of its own. Each cell shows an item's name and thumbnail. Views are recycled
 * through a CategoryViewHolder kept in the view's tag, and Picasso loads the image with a
 * placeholder chosen by whether the item is a category or a comic.
 */
package com.obbebex.comics.screens;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbebex.comics.R;
import com.obbebex.comics.api.objects.ComicCategoryItem;

final class CategoryAdapter extends BaseAdapter {
	final OnlineCategoryFragment fragment;

	CategoryAdapter(OnlineCategoryFragment onlineCategoryFragment) {
		this.fragment = onlineCategoryFragment;
	}

	@Override
	public final int getCount() {
		return this.fragment.categories.size();
	}

	@Override
	public final Object getItem(int i) {
		return this.fragment.categories.get(i);
	}

	@Override
	public final long getItemId(int i) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewGroup) {
		CategoryViewHolder categoryViewHolder;

		// A new view is inflated and its children are looked up once; a recycled view brings its
		// holder along in the tag.
		if (view == null) {
			view = LayoutInflater.from(this.fragment.activity).inflate(R.layout.grid_item_comic, viewGroup, false);
			categoryViewHolder = new CategoryViewHolder();
			categoryViewHolder.thumb = (ImageView) view.findViewById(R.id.thumb);
			categoryViewHolder.title = (TextView) view.findViewById(R.id.title);
			categoryViewHolder.loadingIndicator = view.findViewById(R.id.loading_indicator);
			view.setTag(categoryViewHolder);
		} else {
			categoryViewHolder = (CategoryViewHolder) view.getTag();
		}

		categoryViewHolder.position = i;
		ComicCategoryItem comicCategoryItem = (ComicCategoryItem) getItem(i);
		int placeholder;

		if (comicCategoryItem.isCategory()) {
			placeholder = R.drawable.category_placeholder;
		} else {
			placeholder = R.drawable.comic_placeholder;
		}

		categoryViewHolder.title.setText(comicCategoryItem.getName());

		// Without a thumbnail URL the placeholder is set directly, which replaces whatever image a
		// recycled cell was still showing.
		if (!TextUtils.isEmpty(comicCategoryItem.getThumbnailImageUrl())) {
			com.squareup.picasso.Picasso.with(fragment.activity).load(comicCategoryItem.getThumbnailImageUrl()).placeholder(placeholder).error(placeholder).into(categoryViewHolder.thumb, null);
		} else {
			categoryViewHolder.thumb.setImageResource(placeholder);
		}

		return view;
	}
}
