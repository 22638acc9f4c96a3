package com.obbebex.comics.screens;

import android.app.Dialog;
import android.content.IntentSender;

final class DriveConnectionFailedListener implements com.google.android.gms.common.api.q {

    final CatalogActivity activity;

    DriveConnectionFailedListener(final CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.google.android.gms.common.a_2 result) {
        StringBuilder errorBuilder = new StringBuilder("GoogleApiClient connection failed: ");
        errorBuilder.append(result.toString());
        if (!result.a()) {
            Dialog errorDialog = com.google.android.gms.common.h.a(
                    result.c, activity);
            errorDialog.show();
        }
        try {
            // Request code 1 must match the activity's result check, and stay distinct from the
            // picker's code 2.
            result.a(activity, 1);
        } catch (IntentSender.SendIntentException e) {
        }
    }
}
