// Stand-in for Google Drive (Play services): opening reads the file of the local Drive folder (no download happens).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DriveFile extends DriveResource {
    public static final int MODE_READ_ONLY = 268435456;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    DriveFile(File file) {
        super(file);
    }

    /** await() reports progress at 0 and at the full length (none for an empty file), then gives the file's contents; a missing file fails. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
            final DownloadProgressListener listener) {
        // Client and mode are ignored: Drive honours the requested mode, while here the file is
        // always opened for reading, synchronously.
        return new PendingResult<DriveApi.DriveContentsResult>() {
            @Override public DriveApi.DriveContentsResult await() {
                DriveContents contents = null;
                try {
                    contents = new DriveContents(new FileInputStream(file));
                    long length = file.length();
                    if (listener != null && length > 0) {
                        listener.onProgress(0, length);
                        listener.onProgress(length, length);
                    }
                } catch (FileNotFoundException e) {
                    // contents stays null: the result reports failure
                }
                final DriveContents driveContents = contents;
                return new DriveApi.DriveContentsResult() {
                    // In CommonStatusCodes, 0 is SUCCESS and 8 is INTERNAL_ERROR.
                    @Override public Status getStatus() { return new Status(driveContents != null ? 0 : 8); }
                    @Override public DriveContents getDriveContents() { return driveContents; }
                };
            }
        };
    }
}
