/*
 * Passes extraction broadcasts on to the preview activity. Each started image raises pageCount and
 * refreshes the adapters. A finished event replaces the loading indicator with the pages and hands
 * any extra_file_list names to processPages. A can't-open event shows the empty view.
 */
package com.obbebex.comics.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

final class ExtractionReceiver extends BroadcastReceiver {
	final PreviewActivity activity;

	ExtractionReceiver(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.obbebex.comics.ACTION_IMAGE_EXTRACT_STARTED".equals(action)) {
			this.activity.pageCount++;
			this.activity.refreshAdapters();
		} else if ("com.obbebex.comics.ACTION_IMAGE_EXTRACT_FINISHED".equals(action)) {
			// The visibility check makes the switch to pages happen once, on the first finished
			// broadcast.
			if (this.activity.loadingIndicator.getVisibility() == View.VISIBLE) {
				this.activity.loadingIndicator.setVisibility(View.GONE);
				this.activity.showPages();
			}

			if (intent.hasExtra("extra_file_list")) {
				ArrayList<String> pageNames = intent.getStringArrayListExtra("extra_file_list");
				this.activity.processPages(pageNames);
			}
		} else if ("com.obbebex.comics.ACTION_CAN_NOT_OPEN_COMIC".equals(action)) {
			this.activity.showEmpty();
		}
	}
}
