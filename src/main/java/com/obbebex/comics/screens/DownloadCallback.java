package com.obbebex.comics.screens;

/**
 * Only a status of exactly 200 counts as success; any other value shows the error dialog.
 */
final class DownloadCallback extends com.androidquery.b.c {

    final ComicDetailsFragment activity;

    DownloadCallback(ComicDetailsFragment mActivity) {
        activity = mActivity;
    }

    @Override
    public final void a(Object url, com.androidquery.b.d status) {
        if (status.a == 200) {
            activity.showSuccessDialog(activity.activity);
        } else activity.showErrorDialog(activity.activity);
    }
}
