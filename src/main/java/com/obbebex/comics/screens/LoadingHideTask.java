/*
 * Replaces the preview activity's loading indicator with its empty view.
 */
package com.obbebex.comics.screens;

import android.view.View;

final class LoadingHideTask implements Runnable {
	final PreviewActivity activity;

	LoadingHideTask(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void run() {
		this.activity.loadingIndicator.setVisibility(View.GONE);
		this.activity.emptyView.setVisibility(View.VISIBLE);
	}
}
