package com.obbebex.comics.screens;

import android.view.View;

import com.obbebex.comics.R;

final class PageNavigationClickListener implements View.OnClickListener {
	final PreviewActivity activity;

	PageNavigationClickListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onClick(View v) {
		// Moves the thumbnail list and the pager together so both show the same page. Other view
		// ids are ignored.
		switch (v.getId()) {
			case R.id.to_first:
				this.activity.thumbnailList.setSelection(0);
				this.activity.viewPager.setCurrentItem(0);
				break;
			case R.id.to_last:
				this.activity.thumbnailList.setSelection(this.activity.pageCount);
				this.activity.viewPager.setCurrentItem(this.activity.pageCount);
				break;
		}
	}
}
