/*
 * Handles a failed Drive API connection for the catalog activity: it logs the result, shows a Play
 * services error dialog when the result has no resolution, and then tries to start the resolution
 * for a result with request code 1.
 */
package com.obbebex.comics.screens;

import android.app.Dialog;
import android.content.IntentSender;
import android.util.Log;

final class DriveConnectionFailedListener implements com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

    final CatalogActivity activity;

    DriveConnectionFailedListener(final CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        Log.i("CatalogActivity", "GoogleApiClient connection failed: " + result.toString());
        if (!result.hasResolution()) {
            Dialog errorDialog = com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(
                    result.getErrorCode(), activity, 0);
            errorDialog.show();
        }
        try {
            result.startResolutionForResult(activity, 1);
        } catch (IntentSender.SendIntentException e) {
        }
    }
}
