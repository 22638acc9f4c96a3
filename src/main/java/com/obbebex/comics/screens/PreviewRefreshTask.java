package com.obbebex.comics.screens;

/**
 * Task that applies the HSV bar values to the pages whenever it runs.
 */
final class PreviewRefreshTask implements Runnable {
	final PreviewActivity activity;

	PreviewRefreshTask(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void run() {
		this.activity.applyHsv();
	}
}
