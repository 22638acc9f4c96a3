// Stand-in for Google Drive (Play services): "Drive" is a local folder named by the system property comics.drive.folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {
    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();

    /** Stand-in only: the folder that plays Drive (default: "drive" in java.io.tmpdir). */
    public static File folder() {
        return new File(System.getProperty("comics.drive.folder",
                new File(System.getProperty("java.io.tmpdir"), "drive").getPath()));
    }
}
