// Stand-in for Google Drive (Play services): metadata of a file in the local Drive folder.
package com.google.android.gms.drive;

import java.io.File;

public final class Metadata {
    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    public String getTitle() {
        return file.getName();
    }

    public long getFileSize() {
        return file.length();
    }
}
