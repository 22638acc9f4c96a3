/*
 * Toggles the preview activity's HSV panel on any click of the view it is attached to.
 */
package com.obbebex.comics.screens;

import android.view.View;

final class ReaderClickListener implements View.OnClickListener {
	final PreviewActivity activity;

	ReaderClickListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.toggleHsvPanel();
	}
}
