/*
 * Routes a click to the activity's options-item handler, as if its lock menu item had been chosen.
 */
package com.obbebex.comics.screens;

import android.view.View;

final class LockScreenClickListener implements View.OnClickListener {
	final PreviewActivity activity;

	LockScreenClickListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.onOptionsItemSelected(activity.lockMenuItem);
	}
}
