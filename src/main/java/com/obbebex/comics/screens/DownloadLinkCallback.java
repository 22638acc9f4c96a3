package com.obbebex.comics.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;

import com.obbebex.comics.BaseActivity;
import com.obbebex.comics.ComicsApp;
import com.obbebex.comics.R;
import com.obbebex.comics.Trackers;
import com.obbebex.comics.UnsupportedUrlRunnable;
import com.obbebex.comics.extract.ComicFiles;

final class DownloadLinkCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
	final DownloadLinkDialog dialog;

	DownloadLinkCallback(DownloadLinkDialog downloadLinkDialog) {
		this.dialog = downloadLinkDialog;
	}

	@Override
	public final void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction which) {
		// The text is read at click time, so it includes any clipboard prefill plus the user's
		// edits.
		String url = dialog.urlInput.getText().toString();

		if (DownloadLinkDialog.isValidUrl(url)) {
			if (ComicFiles.isExternalStorageMounted()) {
				DownloadManager downloadManager = (DownloadManager) dialog.activity.getSystemService(Context.DOWNLOAD_SERVICE);
				new Thread(new DownloadUrlTask(dialog, url, downloadManager)).start();
			} else {
				new AlertDialog.Builder(dialog.activity).setTitle(R.string.no_sd_card).setMessage(R.string.no_sd_card_msg).setPositiveButton(android.R.string.ok, null).show();
			}

			// The tracking event is sent whether or not the download started; getActivity is
			// checked for null before the application is reached.
			Activity activity = dialog.getActivity();

			if (activity != null) {
				ComicsApp app = (ComicsApp) activity.getApplication();
				app.getTracker(Trackers.APP_TRACKER).send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(dialog.getString(R.string.category_download)).setAction(dialog.getString(R.string.action_download_url)).setLabel(dialog.getString(R.string.label_download_url_http)).build());
			}
		} else {
			((BaseActivity) dialog.activity).handler.post(new UnsupportedUrlRunnable((BaseActivity) dialog.activity));

			if (url.toLowerCase().startsWith("ftp://")) {
				Activity activity = dialog.getActivity();

				if (activity != null) {
					ComicsApp app = (ComicsApp) activity.getApplication();
					app.getTracker(Trackers.APP_TRACKER).send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(dialog.getString(R.string.category_download)).setAction(dialog.getString(R.string.action_download_url)).setLabel(dialog.getString(R.string.label_download_url_ftp)).build());
				}
			}
		}
	}
}
