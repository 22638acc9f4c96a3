package com.obbebex.comics.screens;

/**
 * Task that hides the reader controls whenever it runs.
 */
final class PreviewRefreshTask implements Runnable {
	final PreviewActivity activity;

	PreviewRefreshTask(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void run() {
		this.activity.hideControls();
	}
}
