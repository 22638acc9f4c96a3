/*
 * Shows one level of the online comic catalog as a grid. The category key and title come from the
 * arguments that newInstance sets. Once the activity is created, the fragment either reports that
 * there is no network or requests items: the sub-category items for its key, or the top-level
 * items when it has no key. The request callbacks store the result in categories and post
 * CategoryListUpdater, which fills the grid and wires clicks. A click opens a deeper category or a
 * comic's details through the activity, which must implement FragmentSwitcher.
 */
package com.obbebex.comics.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obbebex.comics.BaseFragment;
import com.obbebex.comics.FragmentSwitcher;
import com.obbebex.comics.R;
import com.obbebex.comics.api.SubCategoryApi;
import com.obbebex.comics.api.TopCategoryApi;
import com.obbebex.comics.api.objects.ComicCategoryItem;

import java.util.List;

public final class OnlineCategoryFragment extends BaseFragment {
	Activity activity;
	CategoryAdapter adapter;
	/**
	 * Written by the request callbacks and read by the adapter and the click listener; it is null
	 * until a response with items arrives.
	 */
	List<ComicCategoryItem> categories;
	private String categoryKey;
	View emptyView;
	FragmentSwitcher listener;
	GridView gridView;
	private String title;

	static void postListUpdate(OnlineCategoryFragment fragment) {
		fragment.handler.post(new CategoryListUpdater(fragment));
	}

	public static OnlineCategoryFragment newInstance(ComicCategoryItem item) {
		OnlineCategoryFragment categoryFragment = new OnlineCategoryFragment();
		Bundle args = new Bundle();
		args.putString("key_category", item.getKey());
		args.putString("key_title", item.getName());
		categoryFragment.setArguments(args);
		return categoryFragment;
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The cast throws ClassCastException if the host activity does not implement
		// FragmentSwitcher.
		this.listener = (FragmentSwitcher) activity;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle intentBundle = getArguments();

		if (intentBundle != null) {
			this.categoryKey = intentBundle.getString("key_category");
			this.title = intentBundle.getString("key_title");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.online_comics_fragment, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridView = (GridView) view.findViewById(R.id.grid);
		emptyView = view.findViewById(R.id.empty);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title is set before the network check, so it shows even when loading cannot start.
		getActivity().setTitle(title);

		if (!isNetworkAvailable(activity)) {
			showNoNetworkError(activity);
			return;
		}

		// No category key means the top level of the catalog
		if (categoryKey != null) {
			SubCategoryApi.getSubCategoryItems(activity, categoryKey, new SubCategoryCallback(this));
		} else {
			TopCategoryApi.getTopCategoryItems(activity, new TopCategoryCallback(this));
		}
	}
}
