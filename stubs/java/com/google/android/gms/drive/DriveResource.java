// Stand-in for Google Drive (Play services): a file of the local Drive folder; its metadata is read from the file.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveResource {

    public interface MetadataResult extends Result {
        Metadata getMetadata();
    }

    final File file;

    DriveResource(File file) {
        this.file = file;
    }

    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        return new PendingResult<MetadataResult>() {
            // The client is ignored; unlike Drive, metadata is read from the local file on each
            // call.
            @Override public MetadataResult await() {
                return new MetadataResult() {
                    @Override public Status getStatus() { return new Status(file.isFile() ? 0 : 8); }
                    @Override public Metadata getMetadata() { return new Metadata(file); }
                };
            }
        };
    }
}
