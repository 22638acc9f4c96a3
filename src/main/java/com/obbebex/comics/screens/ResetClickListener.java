package com.obbebex.comics.screens;

import android.view.View;

/**
 * Sets the HSV bars back to neutral; the bar listeners then carry the reset to the pages.
 */
final class ResetClickListener implements View.OnClickListener {
	final PreviewActivity activity;

	ResetClickListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.resetHsvBars();
	}
}
