package com.obbebex.comics.screens;

import java.net.HttpURLConnection;

/**
 * Only a status of exactly 200 counts as success; any other value shows the error dialog.
 */
final class CopyrightReportCallback extends com.androidquery.callback.AjaxCallback<org.json.JSONObject> {

    final ComicDetailsFragment fragment;

    CopyrightReportCallback(ComicDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void callback(String url, org.json.JSONObject object, com.androidquery.callback.AjaxStatus status) {
        if (status.getCode() == HttpURLConnection.HTTP_OK) {
            fragment.showFeedbackSent(fragment.activity);
        } else fragment.showErrorDialog(fragment.activity);
    }
}
