/*
 * Handles a failed Drive client connection by logging the ConnectionResult under the
 * CloudDownloadService tag; it retries nothing and leaves the queued IDs untouched.
 */
package com.obbebex.comics.service;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

final class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    final CloudDownloadService service;

    ConnectionFailedListener(CloudDownloadService service) {    this.service = service;    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("CloudDownloadService", "GoogleApiClient connection failed: " + connectionResult.toString());
    }
}
