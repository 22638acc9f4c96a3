/*
 * Asks the preview activity to schedule an HSV update on every seek bar progress change, whether
 * the user or code made it; touch start and stop are ignored.
 */
package com.obbebex.comics.screens;

import android.widget.SeekBar;

final class HsvSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final PreviewActivity activity;

	HsvSeekBarListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.scheduleHsvUpdate();
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
