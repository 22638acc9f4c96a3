/*
 * Once the Drive API client connects, opens the Drive file picker limited to the mime types in
 * DriveMimeTypes. The picker is launched from the catalog activity for a result, with request code
 * 2, so the activity's result handling receives the chosen file.
 */
package com.obbebex.comics.screens;

import android.content.IntentSender;
import android.os.Bundle;

import com.obbebex.comics.DriveMimeTypes;

final class DriveConnectionCallbacks implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks {

    final CatalogActivity activity;

    DriveConnectionCallbacks(final CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected(final Bundle bundle) {
        // open the Drive file picker restricted to the supported mime types
        com.google.android.gms.drive.OpenFileActivityBuilder builder = com.google.android.gms.drive.Drive.DriveApi.newOpenFileActivityBuilder();
        builder.setMimeType(DriveMimeTypes.mimeTypes);
        // Building the intent needs the client, which is why this runs only from onConnected.
        IntentSender intentSender = builder.build(activity.driveClient);
        try {
            activity.startIntentSenderForResult(intentSender, 2, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {

        }
    }

    @Override
    public void onConnectionSuspended(final int i) {

    }
}
