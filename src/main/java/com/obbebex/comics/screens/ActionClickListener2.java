package com.obbebex.comics.screens;

import android.view.View;

final class ActionClickListener2 implements View.OnClickListener {
	final PreviewActivity activity;

	ActionClickListener2(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.onOptionsItemSelected(activity.lockMenuItem);
	}
}
