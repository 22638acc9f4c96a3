/*
 * Handles the Drive client's connection events for the service: on connect it starts a
 * NotificationUpdateTask on the thread-pool executor, and a suspended connection is ignored.
 */
package com.obbebex.comics.service;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

final class ConnectedCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final CloudDownloadService service;

    ConnectedCallbacks(CloudDownloadService service) {   this.service = service;    }

    @Override
    public void onConnected(Bundle bundle) {
        new NotificationUpdateTask(service).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }
}
