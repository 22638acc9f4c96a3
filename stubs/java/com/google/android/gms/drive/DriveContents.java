// Stand-in for Google Drive (Play services): the opened contents of a file in the local Drive folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * Ignores client; unlike Drive, discarding here only closes the stream.
 */
public final class DriveContents {
    private final InputStream inputStream;

    DriveContents(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void discard(GoogleApiClient client) {
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
    }
}
