// Stand-in for Google Drive (Play services): an id is the name of one file in the local Drive folder.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public final class DriveId implements Parcelable {
    private final String fileName;

    private DriveId(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Any string is accepted as a file name, whereas Drive rejects an invalid encoded id with
     * IllegalArgumentException.
     */
    public static DriveId decodeFromString(String fileName) {
        return new DriveId(fileName);
    }

    public String encodeToString() {
        return fileName;
    }

    File file() {
        return new File(Drive.folder(), fileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fileName);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override public DriveId createFromParcel(Parcel in) { return new DriveId(in.readString()); }
        @Override public DriveId[] newArray(int size) { return new DriveId[size]; }
    };
}
