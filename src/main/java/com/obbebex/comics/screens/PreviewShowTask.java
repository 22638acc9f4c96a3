/*
 * Reveals the preview list, hides the loading indicator, refreshes the adapters, then calls
 * jumpToLastPage.
 */
package com.obbebex.comics.screens;

import android.view.View;

final class PreviewShowTask implements Runnable {
	final PreviewActivity activity;

	PreviewShowTask(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void run() {
		this.activity.listContainer.setVisibility(View.VISIBLE);
		this.activity.loadingIndicator.setVisibility(View.GONE);
		this.activity.refreshAdapters();
		this.activity.jumpToLastPage();
	}
}
