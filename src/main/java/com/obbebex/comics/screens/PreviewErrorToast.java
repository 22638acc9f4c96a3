/*
 * Shows a long error toast in the preview activity.
 */
package com.obbebex.comics.screens;

import android.widget.Toast;

import com.obbebex.comics.R;

final class PreviewErrorToast implements Runnable {
	final PreviewActivity activity;

	PreviewErrorToast(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void run() {
		Toast.makeText(activity, R.string.error_occured_try_again, Toast.LENGTH_LONG).show();
	}
}
