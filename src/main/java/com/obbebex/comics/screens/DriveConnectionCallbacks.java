package com.obbebex.comics.screens;

import android.content.IntentSender;
import android.os.Bundle;

import com.obbebex.comics.DriveMimeTypes;

final class DriveConnectionCallbacks implements com.google.android.gms.common.api.p {

    final CatalogActivity activity;

    DriveConnectionCallbacks(final CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(final Bundle bundle) {
        // open the Drive file picker restricted to the supported mime types
        com.google.android.gms.drive.o builder = com.google.android.gms.drive.a_2.h.a();
        String[] mimeTypes = DriveMimeTypes.mimeTypes;
        com.google.android.gms.common.internal.ae.b(mimeTypes != null, "mimeTypes may not be null");
        builder.a = mimeTypes;
        IntentSender intentSender = builder.a(activity.driveClient);
        try {
            // Request code 2 must match the code the activity checks for the picked file, and
            // differ from the code 1 used on connection failure.
            activity.startIntentSenderForResult(intentSender, 2, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {

        }
    }

    @Override
    public void a(final int i) {

    }
}
