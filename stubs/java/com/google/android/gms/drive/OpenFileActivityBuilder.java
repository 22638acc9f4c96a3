// Stand-in for Google Drive (Play services): the picker is not rebuilt; its result must carry RESULT_OK and the DriveId in "response_drive_id".
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public final class OpenFileActivityBuilder {
    private String[] mimeTypes;

    OpenFileActivityBuilder() {
    }

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public IntentSender build(GoogleApiClient client) {
        Intent intent = new Intent("com.google.android.gms.drive.action.PICK").putExtra("mime_types", mimeTypes);
        return PendingIntent.getActivity(client.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }
}
