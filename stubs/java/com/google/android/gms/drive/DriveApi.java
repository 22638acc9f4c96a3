// Stand-in for Google Drive (Play services): files come from the local Drive folder (see Drive.folder()).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;

public final class DriveApi {

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    DriveApi() {
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(id.file());
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }
}
