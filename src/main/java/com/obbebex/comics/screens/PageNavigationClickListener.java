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
				// The last position is one less than the pager's item count, which the thumbnail
				// list shares (page pairs in double-column mode).
				int last = this.activity.viewPager.getAdapter().getCount() - 1;
				this.activity.thumbnailList.setSelection(last);
				this.activity.viewPager.setCurrentItem(last);
				break;
		}
	}
}
